/*
 * Runs an async messaging node as a screen fragment whose view model Koin builds from the node
 * data and the flex context. The node data travels as JSON in the arguments bundle: create writes
 * it, and the lazy args property reads it back the first time the view model is asked for. When a
 * newer version of the node arrives, onNewNode points the view model at the new call and reloads
 * the screen.
 */
package se.caldevio.android.kotlin.flex.nodes.asyncmessaging

import android.os.Bundle
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.flex.FlexFragmentAnyArgsDataType
import se.caldevio.android.kotlin.flex.FlexFragmentWithAnyArgsDataType
import se.caldevio.android.kotlin.flex.FragmentParamsNotInitializedException
import se.caldevio.android.kotlin.flex.models.FlexAsyncMessagingNode
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexNode
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

/**
 * An async messaging node: the conversation with the care giver, a screen that a new version of
 * the node can point at another call.
 */
class FlexAsyncMessagingFragment : ScreenFragment() {

    /**
     * Parsed once, on first use, with the same type token create writes with; a missing string or
     * data of another kind throws, so the fragment has to be built through create.
     */
    private val args: FlexFragmentData.AsyncMessaging by lazy {
        arguments?.getString("fragment_params")?.let {
            GsonInstance.default.fromJson<FlexFragmentData>(it, FlexFragmentAnyArgsDataType(this::class.java).type)
        } as? FlexFragmentData.AsyncMessaging ?: throw FragmentParamsNotInitializedException
    }

    /**
     * Hands over data first and context second, the order the Koin module destructures them in.
     */
    private val model: FlexAsyncMessagingViewModel by viewModel { parametersOf(args, flexContext) }

    override fun instantiateViewModel() = model

    override fun onNewNode(newNode: FlexNode) {
        super.onNewNode(newNode)
        // The super call has already run for any node; a node of another type is then only logged
        // and ignored.
        if (newNode !is FlexAsyncMessagingNode) {
            RemoteLog.e(TAG, "Unwind action targets a node that has a different type")
            return
        }
        // The screen is reloaded only when the node points at another call.
        if (newNode.screenCall != model.data.call) {
            // The call is stored on the data before onChange, so the view model's data and the
            // loaded screen agree.
            model.data.call = newNode.screenCall
            model.onChange(newNode.screenCall)
        }
    }

    companion object {
        private const val TAG = "FlexAsyncMessagingFragment"

        fun create(data: FlexFragmentData.AsyncMessaging): FlexAsyncMessagingFragment {
            val fragment = FlexAsyncMessagingFragment()
            fragment.arguments = Bundle().apply {
                putString(
                    "fragment_params",
                    GsonInstance.default.toJson(data, FlexFragmentWithAnyArgsDataType(fragment::class.java).type)
                )
            }
            return fragment
        }
    }
}

/*
 * Base fragment for flex-flow screens, generic over its parameter type. withArgs or withAnyArgs
 * store the parameters as JSON in the arguments bundle under fragment_params, and they are decoded
 * lazily into flexData on first access. Navigation, progress, HTTP calls, memory and toolbar
 * updates are forwarded to the view model of the hosting FlexActivity, and outside such an
 * activity those calls do nothing. onNewMemory and onNewNode change the decoded flexData in place,
 * and onResume reports its tracking events each time the fragment resumes.
 */
package se.caldevio.android.kotlin.flex

import com.adjust.sdk.AdjustEvent
import android.os.Bundle
import android.view.View

import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.common.ui.BaseFragment
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexMemory
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.flex.models.FlexNode
import se.caldevio.android.kotlin.screen.Actionable
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.util.AdjustTracker

@Suppress("UNCHECKED_CAST")
abstract class FlexFragment<T : FlexFragmentData> : BaseFragment() {

    /**
     * Kotlin's lazy retries its initializer after a throw, so a read before withArgs throws
     * FragmentParamsNotInitializedException while a later read can still succeed. Once decoded,
     * the object is cached, and later argument changes are not seen.
     */
    val flexData: T by lazy { this.args() }

    protected val flexViewModel
        get() = (activity as? FlexActivity)?.viewModel

    /**
     * Without a hosting view model, each read returns a new empty FlexContext, so writes to it are
     * lost.
     */
    protected val flexContext: FlexContext
        get() = flexViewModel?.flexContext ?: FlexContext()

    /**
     * Returns null instead of throwing when no parameters were set.
     */
    val flexDataOrNull: T?
        get() = try {
            flexData
        } catch (e: FragmentParamsNotInitializedException) {
            null
        }

    open fun requestProgress(): Boolean = false

    fun navigate(navigation: FlexNavigation) = flexViewModel?.handleNavigation(navigation)

    fun reportProgress(progress: Double) {
        // Progress is keyed by this fragment's flexData id, so parameters must be set before this
        // is called.
        flexViewModel?.handleNodeInternalProgress(flexData.id, progress)
    }

    fun handleHttpCall(call: FlexHttpCall) {
        flexViewModel?.handleActionHttpCall(call)
    }

    open fun handleUnwindCompletionAction(action: Action) {
        RemoteLog.w(
            TAG, "Got Unwind completion action of type ${action.type}, "
                + "but this fragment with id ${flexData.id} doesn't support it"
        )
    }

    open fun onNewMemory(newMemory: FlexMemory) {
        flexViewModel?.injectMemory(newMemory)
        // Stores the memory both in the view model and on the cached flexData, while the JSON in
        // arguments keeps the old value.
        flexData.memory = newMemory
    }

    open fun onNewNode(node: FlexNode) {
        // Re-injects the memory the fragment already holds, then copies the node's toolbar,
        // revisit and tracking fields onto flexData. The action bar is redrawn only after all
        // fields are set.
        flexDataOrNull?.let { it.memory?.let { memory -> flexViewModel?.injectMemory(memory) } }
        flexData.topRightButton = node.topRightButton
        flexData.visibleToolbar = node.visibleNavbar
        flexData.toolbarTitle = node.title
        flexData.revisitable = node.revisitable
        flexData.snowplowEvent = node.snowplowEvent
        flexData.adjustEvent = node.adjustEvent
        flexViewModel?.redrawActionBar()
        flexViewModel?.updateToolbar()
    }

    open fun onBackPressed(): Boolean = false

    /**
     * Serializes the parameters with a type derived from this fragment's class and returns this,
     * cast unchecked to whatever U the caller names.
     */
    fun <U : BaseFragment> withArgs(viewParams: T): U {
        arguments = Bundle().apply {
            putString(
                "fragment_params",
                GsonInstance.default.toJson(
                    viewParams,
                    FlexFragmentWithArgsDataType(this@FlexFragment.javaClass).type
                )
            )
        }
        return this as U
    }

    /**
     * A missing bundle, a missing key or JSON that decodes to null all end in
     * FragmentParamsNotInitializedException.
     */
    protected fun args(): T {
        arguments?.let {
            it.getString("fragment_params", null)?.let { argsJson ->
                val resultData: T? = GsonInstance.default.fromJson<T>(
                    argsJson,
                    FlexFragmentArgsDataType(this@FlexFragment.javaClass).type
                )
                if (resultData != null) {
                    return resultData
                }
            }
        }
        throw FragmentParamsNotInitializedException
    }

    /**
     * Like withArgs, but accepts any FlexFragmentData type and uses a separate type derived from
     * this fragment's class; read it back with anyArgs.
     */
    fun <U : BaseFragment, ARGS : FlexFragmentData> withAnyArgs(viewParams: ARGS): U {
        arguments = Bundle().apply {
            putString(
                "fragment_params",
                GsonInstance.default.toJson(
                    viewParams,
                    FlexFragmentWithAnyArgsDataType(this@FlexFragment.javaClass).type
                )
            )
        }
        return this as U
    }

    /**
     * Counterpart of withAnyArgs, with the same failure rule as args.
     */
    fun <ARGS : FlexFragmentData> anyArgs(): ARGS {
        arguments?.let {
            it.getString("fragment_params", null)?.let { argsJson ->
                val resultData: ARGS? = GsonInstance.default.fromJson<ARGS>(
                    argsJson,
                    FlexFragmentAnyArgsDataType(this@FlexFragment.javaClass).type
                )
                if (resultData != null) {
                    return resultData
                }
            }
        }
        throw FragmentParamsNotInitializedException
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (this is Actionable) {
            // Observation is tied to the view lifecycle, so each action from the flex view model
            // reaches this fragment's own viewModel only while the view exists.
            flexViewModel?.action?.observe(viewLifecycleOwner) {
                viewModel.handleActionEvent(ActionEvent(action = it))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        activity?.invalidateOptionsMenu()
        // Tracking fires on every resume, not just on first display, and it is skipped when
        // parameters or events are absent.
        flexDataOrNull?.snowplowEvent?.let { SnowplowTracker.get().track(it) }
        flexDataOrNull?.adjustEvent?.let { AdjustTracker.trackEvent(AdjustEvent(it)) }
    }

    companion object {
        private const val TAG = "FlexFragment"
    }
}

package se.caldevio.android.kotlin.flex.modal

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.flex.FlexActivity
import se.caldevio.android.kotlin.flex.FlexViewModel
import se.caldevio.android.kotlin.flex.NavigationAction
import se.caldevio.android.kotlin.flex.models.FlexMemory
import se.caldevio.android.kotlin.flex.models.FlexNavigation

/**
 * A modal of a flex graph: it shows the modal's node, with the memory of the graph that opened it,
 * in an activity of its own. An unwind to a node it doesn't hold goes back to the opening activity
 * (result UNWIND, the unwind as JSON in "unwind_data"); a finish closes both.
 */
class FlexModalActivity : FlexActivity() {

    data class Args(
        val modal: FlexNavigation.Modal,
        val memory: FlexMemory?,
    )

    override fun initViewModel() {
        viewModel = ViewModelProvider(this)[FlexViewModel::class.java]
        val args = intent.getStringExtra("VIEW_PARAMS")?.let { GsonInstance.default.fromJson(it, Args::class.java) }

        args?.let {
            it.memory?.let { memory -> viewModel.injectMemory(memory) }
            viewModel.handleNavigation(FlexNavigation.Forward(it.modal.node))
        }
    }

    override fun onUnwindNotFound(data: NavigationAction.Unwind) {
        setResult(UNWIND, Intent().putExtra("unwind_data", GsonInstance.default.toJson(data)))
        finish()
    }

    companion object {
        /**
         * The result code the opening FlexActivity unwinds on.
         */
        const val UNWIND = 12
    }
}

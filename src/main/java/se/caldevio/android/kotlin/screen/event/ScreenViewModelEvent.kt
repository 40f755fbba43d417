package se.caldevio.android.kotlin.screen.event

import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.screen.model.CompletionType
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.screen.model.action.Action

/**
 * A change to the screen loaded from resource: its new state, and the screen or the completion of
 * an HTTP action when there is one.
 */
class ScreenViewModelEvent(
    val resource: BaseHttpCall<*>,
    val state: ViewState
) {
    var screen: Screen? = null
    var complete: Complete? = null

    /**
     * How a finished HTTP action ends: reload (or load newResourcePath), finish, relaunch, or run
     * completionAction.
     */
    data class Complete(
        val type: CompletionType?,
        val newResourcePath: String?,
        val completionAction: Action?
    )
}

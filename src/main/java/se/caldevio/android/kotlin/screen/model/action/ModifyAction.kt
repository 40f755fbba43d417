package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.screen.ActionViewModel

/**
 * Changes parts of the screen.
 */
data class ModifyAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionViewModel.ActionType.Modify? = null
) : Action() {
    override val type: String
        get() = "modify"
}

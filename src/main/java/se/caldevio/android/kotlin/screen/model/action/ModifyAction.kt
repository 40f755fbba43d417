/*
 * Action whose data is an ActionType.Modify listing the part ids to hide and to show; it defaults
 * to null.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Changes parts of the screen.
 */
data class ModifyAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionType.Modify? = null
) : Action() {
    /**
     * Constant type label for every instance.
     */
    override val type: String
        get() = "modify"
}

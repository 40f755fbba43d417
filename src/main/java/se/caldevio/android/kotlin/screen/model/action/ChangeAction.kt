/*
 * Action whose data value names the resource to change to; the value defaults to null.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Changes to the resource named by value.
 */
data class ChangeAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionValue = ActionValue()
) : Action() {
    /**
     * Constant type label, independent of the data.
     */
    override val type: String
        get() = "change"
}

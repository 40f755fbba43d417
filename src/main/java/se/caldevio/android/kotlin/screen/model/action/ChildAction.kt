/*
 * Action whose data value names the child screen to open; the value defaults to null.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Opens the child screen named by value.
 */
data class ChildAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionValue = ActionValue()
) : Action() {
    /**
     * Constant type label, independent of the data.
     */
    override val type: String
        get() = "child"
}

/*
 * Action whose data value is the id of the flow to start; the value defaults to null.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Starts the flow whose id is value.
 */
data class FlowAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionValue = ActionValue()
) : Action() {
    /**
     * Constant type label, independent of the data.
     */
    override val type: String
        get() = "flow"
}

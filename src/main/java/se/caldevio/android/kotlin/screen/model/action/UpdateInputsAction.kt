/*
 * An action that sets input values on the current screen from an optional UpdateInputsParameters
 * payload; with no payload given, data is null.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.screen.model.UpdateInputsParameters

/**
 * Sets the values of inputs on the screen.
 */
data class UpdateInputsAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: UpdateInputsParameters? = null
) : Action() {
    /**
     * The fixed kind string for this action.
     */
    override val type: String
        get() = "update_inputs"
}

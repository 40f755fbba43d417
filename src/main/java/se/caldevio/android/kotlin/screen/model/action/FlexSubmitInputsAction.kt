/*
 * Action carrying the SubmitInputsParameters for submitting inputs to a flex; they default to
 * null.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Submits inputs to the flex.
 */
data class FlexSubmitInputsAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: SubmitInputsParameters? = null
) : Action() {
    /**
     * Constant type label for every instance.
     */
    override val type: String
        get() = "flex_submit_inputs"
}

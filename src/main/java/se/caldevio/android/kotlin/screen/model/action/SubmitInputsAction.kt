/*
 * An action that posts named inputs to an endpoint; its optional payload is the screen package's
 * SubmitInputsParameters, reached through the typealias in this package.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Posts the named inputs to an endpoint.
 */
data class SubmitInputsAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: SubmitInputsParameters? = null
) : Action() {
    /**
     * The fixed kind string, the same for every instance.
     */
    override val type: String
        get() = "submit_inputs"
}

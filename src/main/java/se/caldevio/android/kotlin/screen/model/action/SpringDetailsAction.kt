package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Opens the screen resource in value as a spring-details modal.
 */
data class SpringDetailsAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionValue = ActionValue()
) : Action() {
    override val type: String
        get() = "spring_details"
}

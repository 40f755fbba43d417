package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Goes back, as the back button does.
 */
data class BackAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null
) : Action() {
    override val type: String
        get() = "back"
}

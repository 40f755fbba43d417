package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Closes the screen and tells the screen that opened it (result 11255).
 */
data class DismissAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null
) : Action() {
    override val type: String
        get() = "dismiss"
}

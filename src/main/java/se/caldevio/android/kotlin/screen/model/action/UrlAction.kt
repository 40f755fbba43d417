package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Opens the url in value through the URL schemes.
 */
data class UrlAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionValue = ActionValue()
) : Action() {
    override val type: String
        get() = "url"
}

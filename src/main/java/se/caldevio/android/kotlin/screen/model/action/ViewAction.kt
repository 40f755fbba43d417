/*
 * An action that shows the screen resource named in its ActionValue; it has the same shape as
 * UrlAction and SpringDetailsAction and differs only in its kind string.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Shows the screen resource in value.
 */
data class ViewAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionValue = ActionValue()
) : Action() {
    override val type: String
        get() = "view"
}

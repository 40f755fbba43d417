package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.screen.model.IconDialogData

/**
 * Shows an alert with an icon and action items.
 */
data class AlertAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: IconDialogData? = null
) : Action() {
    override val type: String
        get() = "icon_alert"
}

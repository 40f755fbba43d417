/*
 * Action with no data that asks for permission to show notifications; only closeable and the
 * tracker event vary.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Asks for permission to show notifications.
 */
data class NotificationsRequestPermissionAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null
) : Action() {
    /**
     * Constant type label for every instance.
     */
    override val type: String
        get() = "notifications_request_permission"
}

/*
 * Action with no data that starts a scheduled booking.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Starts a scheduled booking.
 */
data class BookScheduleAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null
) : Action() {
    /**
     * Constant type label; no field changes it.
     */
    override val type: String
        get() = "book_schedule"
}

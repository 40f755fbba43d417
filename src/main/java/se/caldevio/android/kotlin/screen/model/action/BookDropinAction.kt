/*
 * Action with no data that starts a drop-in booking.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Starts a drop-in booking.
 */
data class BookDropinAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null
) : Action() {
    /**
     * Constant type label; no field changes it.
     */
    override val type: String
        get() = "book_dropin"
}

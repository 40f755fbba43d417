package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Starts a booking with the doctor named by value.
 */
data class BookDoctorAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionValue = ActionValue()
) : Action() {
    override val type: String
        get() = "book_doctor"
}

package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.screen.model.ActionData
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Replaces the session (and device id and country when given), then relaunches if asked.
 */
data class UpdateSessionAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: Parameters = Parameters()
) : Action() {
    override val type: String
        get() = "update_session"

    data class Parameters(
        val id: String = "",
        val deviceId: String? = null,
        val countryCode: String? = null,
        val relaunch: Boolean = false
    ) : ActionData()
}

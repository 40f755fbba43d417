package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Forgets this device (its id and keys) and logs out.
 */
data class ForgetDeviceAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null
) : Action() {
    override val type: String
        get() = "forget_device"
}

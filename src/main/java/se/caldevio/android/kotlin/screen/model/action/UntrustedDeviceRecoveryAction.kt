/*
 * An action that starts account recovery on an untrusted device, with an optional
 * ActionData.UntrustedDeviceIxsafenRecovery payload that is null when not given.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.screen.model.ActionData

/**
 * Starts account recovery by identity check on an untrusted device.
 */
data class UntrustedDeviceRecoveryAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionData.UntrustedDeviceIxsafenRecovery? = null
) : Action() {
    /**
     * Differs from the trusted-device recovery action only in this string and its payload type.
     */
    override val type: String
        get() = "launch_ixsafen_recovery_untrusted_device"
}

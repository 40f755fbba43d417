/*
 * An action that starts account recovery on a trusted device, with an optional
 * ActionData.TrustedDeviceIxsafenRecovery payload that is null when not given.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.screen.model.ActionData

/**
 * Starts account recovery by identity check on a trusted device.
 */
data class TrustedDeviceRecoveryAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionData.TrustedDeviceIxsafenRecovery? = null
) : Action() {
    /**
     * Differs from the untrusted-device recovery action only in this string and its payload type.
     */
    override val type: String
        get() = "launch_ixsafen_recovery_trusted_device"
}

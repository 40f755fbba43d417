package se.caldevio.android.kotlin.devicerecovery.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where the user's device recovery request stands, as the server reports it (`recovery_status`):
 * NONE before any request, PENDING while support reviews it, then APPROVED or DENIED.
 */
@Parcelize
data class DeviceRecoveryWaitingState(
    val status: Status,
    val message: String?
) : Parcelable {
    enum class Status {
        NONE,
        PENDING,
        APPROVED,
        DENIED
    }
}

package se.caldevio.android.kotlin.accountrecovery.model.ixsafen

/**
 * Sent from a trusted device after identity capture: the signature of
 * "<timestamp>:<applicant id>:ixsafen-recovery" made with the device key.
 */
data class TrustedDeviceIxsafenSubmitBody(
    val timestamp: Long,
    val signature: String,
    val applicantId: String,
    val sdkToken: String? = null
)

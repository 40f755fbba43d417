package se.caldevio.android.kotlin.accountrecovery.model.ixsafen

/**
 * Sent from a new device after identity capture: the verified phone number with its SMS code, the
 * device's public key and the signature of "<timestamp>:<phone number>" made with it.
 */
data class UntrustedDeviceIxsafenSubmitBody(
    val phoneNumber: String,
    val countryCode: String,
    val otcToken: String,
    val publicKey: String?,
    val timestamp: Long,
    val signature: String,
    val applicantId: String,
    val sdkToken: String? = null
)

package se.caldevio.android.kotlin.devicerecovery.model

/**
 * The body of a device recovery request: the verified phone number and its SMS code, the device's
 * public key, and the signature of "<timestamp>:<phone number>" made with that key, together with
 * the identity capture's applicant id and SDK token.
 */
data class DeviceRecoveryRequestModel(
    val phoneNumber: String,
    val countryCode: String,
    val otcToken: String,
    val publicKey: String?,
    val timestamp: Long,
    val signature: String,
    val applicantId: String,
    val sdkToken: String
)

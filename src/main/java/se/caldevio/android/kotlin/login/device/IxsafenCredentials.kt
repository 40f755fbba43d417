package se.caldevio.android.kotlin.login.device

/**
 * What the ixsafen SDK needs to verify the user when a registration asks for it.
 */
data class IxsafenCredentials(
    val sdkToken: String,
    val applicantId: String,
)

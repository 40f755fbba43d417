package se.caldevio.android.kotlin.accountrecovery.model.ixsafen

import se.caldevio.android.kotlin.login.device.IxsafenCredentials

/**
 * The answer to a password when the server also wants the user's identity checked: the ixsafen
 * credentials for the capture and the endpoint its result is posted to.
 */
data class IxsafenRecoveryRequired(
    val ixsafen: IxsafenCredentials,
    val submitEndpoint: String,
)

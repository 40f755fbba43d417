package se.caldevio.android.kotlin.login.bankid.model

/**
 * A started BankID login: [startUrl] opens the BankID app on this device, [qrCode] (Base64) lets
 * another device scan it, and [bankIdSession] is the login session to wait on.
 */
data class LoginData(
    val startUrl: String?,
    val bankIdSession: String?,
    val qrCode: String?
)

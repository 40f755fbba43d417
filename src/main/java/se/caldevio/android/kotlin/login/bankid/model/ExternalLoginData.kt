package se.caldevio.android.kotlin.login.bankid.model

/**
 * The state of a BankID login on another device: done with [sessionId], or still waiting with a
 * fresh [qrCode] (Base64).
 */
data class ExternalLoginData(
    val isLoggedIn: Boolean,
    val sessionId: String?,
    val qrCode: String?
)

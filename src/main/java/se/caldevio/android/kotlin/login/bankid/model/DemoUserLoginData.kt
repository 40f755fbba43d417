/*
 * Carries a single nullable session id as an immutable value.
 */
package se.caldevio.android.kotlin.login.bankid.model

internal data class DemoUserLoginData(
    val sessionId: String?,
)

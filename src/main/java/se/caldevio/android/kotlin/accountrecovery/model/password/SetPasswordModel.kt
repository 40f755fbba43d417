package se.caldevio.android.kotlin.accountrecovery.model.password

/**
 * The body that submits the password the user typed on a server-driven password screen:
 * `{"password": ...}`.
 */
data class SetPasswordModel(val password: String)

package se.caldevio.android.kotlin.accountrecovery.model.password

/**
 * The body that submits the password the user typed on a server-driven password screen:
 * `{"password": ..., "device_id": ...}`, the device id naming a registered device whose user's
 * password it is (the trusted device's password screen has no session to name the user).
 */
data class SetPasswordModel(val password: String, val deviceId: String? = null)

package se.caldevio.android.kotlin.login.device.event

/**
 * A device login gave a session.
 */
class LoginDeviceSuccessEvent

/**
 * A device login failed; the texts are shown to the user, who may try again.
 */
class LoginDeviceErrorEvent(val title: String, val message: String, val button: String)

/**
 * The server no longer accepts this device: its key has been removed and it must register again.
 */
class LoginDeviceDeathEvent(val title: String, val message: String, val button: String)

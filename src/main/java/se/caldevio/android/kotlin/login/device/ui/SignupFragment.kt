package se.caldevio.android.kotlin.login.device.ui

/**
 * A step of device registration: whether its input is complete, and what the next button does.
 */
interface SignupFragment {
    fun ready(): Boolean
    fun submit()
}

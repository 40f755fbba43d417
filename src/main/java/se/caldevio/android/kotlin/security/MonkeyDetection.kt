package se.caldevio.android.kotlin.security

import android.app.ActivityManager

/**
 * Finds the UI exerciser ("monkey") driving the device instead of a person.
 */
object MonkeyDetection {

    fun isUserAMonkey(): Boolean = ActivityManager.isUserAMonkey()
}

/*
 * Reports whether the keyguard is locked, and treats an unavailable KeyguardManager as unlocked.
 */
package se.caldevio.android.kotlin.extension

import android.app.KeyguardManager
import android.content.Context

fun Context.isScreenLocked(): Boolean {
    val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
    return keyguardManager?.isKeyguardLocked ?: false
}

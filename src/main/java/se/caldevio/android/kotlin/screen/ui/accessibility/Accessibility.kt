package se.caldevio.android.kotlin.screen.ui.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityManager

/**
 * Whether a spoken-feedback screen reader (TalkBack) is on: accessibility is enabled with touch
 * exploration.
 */
fun isTalkBackOn(context: Context): Boolean {
    val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager ?: return false
    return manager.isEnabled && manager.isTouchExplorationEnabled
}

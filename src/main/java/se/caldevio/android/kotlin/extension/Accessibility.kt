package se.caldevio.android.kotlin.extension

import android.view.View
import android.widget.Button
import android.widget.Spinner
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Makes assistive technology announce the view as a button.
 */
fun View.defineAccessibilityRoleAsButton() = defineAccessibilityRole(Button::class.java.name)

/**
 * Makes assistive technology announce the view as a spinner (a drop-down picker).
 */
fun View.defineAccessibilityRoleAsSpinner() = defineAccessibilityRole(Spinner::class.java.name)

private fun View.defineAccessibilityRole(className: String) {
    ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.className = className
        }
    })
}

/**
 * Marks the view as a heading for assistive technology, on every API level.
 */
fun View.setCompatAccessibilityHeading(isHeading: Boolean) {
    ViewCompat.setAccessibilityHeading(this, isHeading)
}

package se.caldevio.android.kotlin.screen.model

/**
 * Accessibility hints of a part: whether it is a heading, and its heading level.
 */
data class AccessibilityInfo(
    val header: Boolean = false,
    val headerLevel: Int? = null
)

package se.caldevio.android.kotlin.vitalsigns.model

/**
 * The accessibility settings that change how the app is seen or heard; the font scale as text,
 * e.g. "1.15".
 */
data class AccessibilityStatus(
    val talkBack: Boolean,
    val closedCaptions: Boolean,
    val invertColors: Boolean,
    val reduceAnimation: Boolean,
    val fontScale: String
)

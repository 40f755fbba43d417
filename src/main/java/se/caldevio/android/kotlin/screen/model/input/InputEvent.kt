package se.caldevio.android.kotlin.screen.model.input

/**
 * A new value for the input with inputId, and whether the view that sent it found it valid.
 */
data class InputEvent(
    val inputId: String,
    val value: Any?,
    val isValid: Boolean
)

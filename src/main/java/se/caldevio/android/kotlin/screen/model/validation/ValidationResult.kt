package se.caldevio.android.kotlin.screen.model.validation

/**
 * Outcome of validating one input value.
 */
sealed class ValidationResult {
    object Valid : ValidationResult()
    data class Invalid(val errorMessage: String?) : ValidationResult()
}

package se.caldevio.android.kotlin.screen.model.validation

/**
 * Runs a list of validators over a value and keeps the last result.
 */
class ValidationManager(private val validators: List<InputValidator>) {

    /**
     * Null until the first validate call.
     */
    var validationResult: ValidationResult? = null
        private set

    /**
     * The first failing validator decides the result; with none failing (or none at all) the
     * value is valid.
     */
    fun validate(value: Any?): ValidationResult =
        (validators.asSequence()
            .map { it.validate(value) }
            .firstOrNull { it is ValidationResult.Invalid } ?: ValidationResult.Valid)
            .also { validationResult = it }
}

package se.caldevio.android.kotlin.screen.model.validation

import se.caldevio.android.kotlin.screen.model.input.InputPart

/**
 * An input part whose values are checked by validators before they are submitted.
 */
abstract class ValidatablePart : InputPart() {

    abstract var isValid: Boolean

    /**
     * Used together to derive isInErrorState, like ValidatableBlock.
     */
    abstract var isDirty: Boolean
    abstract var isTouched: Boolean

    abstract val inputValidators: List<InputValidator>

    @Transient
    private var validationManager: ValidationManager? = null

    private val manager: ValidationManager
        get() = validationManager ?: ValidationManager(inputValidators).also { validationManager = it }

    val isInErrorState: Boolean
        get() = !isValid && isDirty && isTouched

    val error: String?
        get() = (manager.validationResult as? ValidationResult.Invalid)?.errorMessage

    /**
     * Validates the value of one of this part's inputs (the current one when value is null). Another
     * part's input counts as valid. A failure on submit marks the part dirty and touched, so the
     * error shows.
     */
    open fun validate(inputId: String? = null, value: Any? = null, isSubmit: Boolean = false): ValidationResult {
        val key = inputId ?: this.inputId
        if (key == null || !inputIds.contains(key)) return ValidationResult.Valid
        return manager.validate(value ?: value(key)).also {
            isValid = it is ValidationResult.Valid
            if (it is ValidationResult.Invalid && isSubmit) {
                isDirty = true
                isTouched = true
            }
        }
    }

    /**
     * True when the key is one of this part's inputs and the part has rules to check.
     */
    open fun needsValidation(key: String): Boolean = inputIds.contains(key) && inputValidators.isNotEmpty()
}

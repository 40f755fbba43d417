package se.caldevio.android.kotlin.screen.model.validation

import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * A rule an input value must meet, sent by the server with the message to show when it is not met.
 * The JSON "type" field picks the rule (see gsonFactory).
 */
sealed class InputValidator {
    abstract val errorMessage: String?

    abstract fun validate(value: Any?): ValidationResult

    protected fun result(valid: Boolean): ValidationResult =
        if (valid) ValidationResult.Valid else ValidationResult.Invalid(errorMessage)

    /**
     * The value, read as text (null as empty), must match the whole regular expression.
     */
    data class RegExInputValidator(
        val regex: String,
        override val errorMessage: String? = null
    ) : InputValidator() {
        override fun validate(value: Any?): ValidationResult =
            result(Regex(regex).matches(value?.toString().orEmpty()))
    }

    /**
     * The value must be the given boolean (for example true for a checkbox that must be ticked).
     */
    data class BooleanValueInputValidator(
        val value: Boolean,
        override val errorMessage: String? = null
    ) : InputValidator() {
        override fun validate(value: Any?): ValidationResult = result((value as? Boolean ?: false) == this.value)
    }

    /**
     * Rules on a number, such as a date in epoch milliseconds. A missing value is left to other
     * rules and passes.
     */
    sealed class LongInputValidator : InputValidator() {
        abstract fun accepts(value: Long): Boolean

        override fun validate(value: Any?): ValidationResult =
            result((value as? Number)?.toLong()?.let { accepts(it) } ?: true)
    }

    data class LongLowerThanInputValidator(
        val maxValue: Long,
        override val errorMessage: String? = null
    ) : LongInputValidator() {
        override fun accepts(value: Long): Boolean = value < maxValue
    }

    data class LongGreaterThanInputValidator(
        val minValue: Long,
        override val errorMessage: String? = null
    ) : LongInputValidator() {
        override fun accepts(value: Long): Boolean = value > minValue
    }

    companion object {
        fun gsonFactory(): RuntimeTypeAdapterFactory<InputValidator> =
            RuntimeTypeAdapterFactory.of(InputValidator::class.java, "type")
                .registerSubtype(RegExInputValidator::class.java, "reg_ex")
                .registerSubtype(BooleanValueInputValidator::class.java, "boolean_value")
                .registerSubtype(LongLowerThanInputValidator::class.java, "long_lower_than")
                .registerSubtype(LongGreaterThanInputValidator::class.java, "long_greater_than")
    }
}

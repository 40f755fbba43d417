package se.caldevio.android.kotlin.screen.model.blocks

import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.Padding
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.validation.InputValidator
import se.caldevio.android.kotlin.screen.model.validation.ValidationManager
import se.caldevio.android.kotlin.screen.model.validation.ValidationResult

/*
 * Base of all screen blocks. Holds the input block interface, the toggle block and the
 * validatable base that tracks dirty, touched and error state.
 */
sealed class Block(
    @Transient open val bgColor: DynamicColor?,
    @Transient open val horizontalLayout: LayoutMode,
    @Transient open val verticalLayout: LayoutMode,
    @Transient open val horizontalAlignment: Alignment,
    @Transient open val verticalAlignment: Alignment,
    @Transient open val margins: Margins,
    @Transient open val padding: Padding,
    @Transient open val cornerRadius: Float?,
    @Transient open val accessibility: Accessibility?,
) {
    sealed interface InputBlock {
        val inputId: String
        val key: String
        fun value(): Any?
        fun update(value: Any?, isToggle: Boolean = false): Block
    }

    abstract class ValidatableBlock(
        @Transient override val bgColor: DynamicColor?,
        @Transient override val horizontalLayout: LayoutMode,
        @Transient override val verticalLayout: LayoutMode,
        @Transient override val horizontalAlignment: Alignment,
        @Transient override val verticalAlignment: Alignment,
        @Transient override val margins: Margins,
        @Transient override val padding: Padding,
        @Transient override val cornerRadius: Float?,
        @Transient override val accessibility: Accessibility?
    ) : Block(
        bgColor,
        horizontalLayout,
        verticalLayout,
        horizontalAlignment,
        verticalAlignment,
        margins,
        padding,
        cornerRadius,
        accessibility,
    ), InputBlock {

        abstract val inputValidators: List<InputValidator>

        // Created on first use from the block's validators
        private var validationManager: ValidationManager? = null
            get() {
                // Built lazily because a base-class initializer would run before a subclass such
                // as Toggle has set the fields its inputValidators reads. The list is read only
                // once, so later changes to the validators are not picked up.
                if (field == null) {
                    field = ValidationManager(inputValidators)
                }
                return field
            }

        /**
         * These are to be used together to derive isInErrorState variable
         */
        @Transient
        var isDirty: Boolean = false
        @Transient
        var isTouched: Boolean = false

        /**
         * All three must hold, so a failed result alone is not shown as an error.
         */
        val isInErrorState: Boolean
            get() = validationManager?.validationResult is ValidationResult.Invalid
                && isDirty
                && isTouched

        /**
         * Carries the message whenever the last result failed, even if isInErrorState is false.
         */
        val error: String?
            get() = (validationManager?.validationResult as? ValidationResult.Invalid)?.errorMessage

        /**
         * validates this element, marks it dirty and touched if invalid on submit
         */
        fun validate(inputId: String? = null, value: Any?, isSubmit: Boolean = false): ValidationResult {
            // means this error isn't for me
            if (inputId != this.inputId) {
                // Any other input id, including null, counts as valid, so one block never shows
                // another input's error.
                return ValidationResult.Valid
            }

            return (validationManager?.validate(value) ?: ValidationResult.Valid).also {
                // Errors found without a submit are recorded but stay hidden until a submit marks
                // the block dirty and touched.
                if (it is ValidationResult.Invalid && isSubmit) {
                    isDirty = true
                    isTouched = true
                }
            }
        }
    }

    data class Toggle(
        var active: Boolean,
        val action: Action?,
        val inactiveColor: DynamicColor,
        val activeColor: DynamicColor,
        val enabled: Boolean,
        override val inputId: String,
        val validator: InputValidator.BooleanValueInputValidator?,
        override val bgColor: DynamicColor?,
        override val horizontalLayout: LayoutMode,
        override val verticalLayout: LayoutMode,
        override val horizontalAlignment: Alignment,
        override val verticalAlignment: Alignment,
        override val margins: Margins,
        override val padding: Padding,
        override val cornerRadius: Float?,
        override val accessibility: Accessibility?
    ) : ValidatableBlock(
        bgColor,
        horizontalLayout,
        verticalLayout,
        horizontalAlignment,
        verticalAlignment,
        margins,
        padding,
        cornerRadius,
        accessibility
    ) {

        /**
         * Empty when there is no validator.
         */
        override val inputValidators: List<InputValidator>
            get() = listOfNotNull(validator)

        /**
         * Toggle uses its inputId as its key.
         */
        override val key: String
            get() = inputId
        override fun value(): Boolean = active

        override fun update(value: Any?, isToggle: Boolean): Block {
            // A toggle flips the current state and ignores value; otherwise any non-Boolean or
            // null value turns it off. The block is changed in place and the same instance is
            // returned.
            active = if (isToggle) !active else value as? Boolean ?: false
            return this
        }
    }
}

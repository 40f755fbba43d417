package se.caldevio.android.kotlin.screen.model.blocks

import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.Padding
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.validation.InputValidator

sealed class Block(
    bgColor: DynamicColor?,
    horizontalLayout: LayoutMode,
    verticalLayout: LayoutMode,
    horizontalAlignment: Alignment,
    verticalAlignment: Alignment,
    margins: Margins,
    padding: Padding,
    cornerRadius: Float?,
    accessibility: Block.Accessibility?
) {

    @Transient open val bgColor: DynamicColor? = bgColor
    @Transient open val horizontalLayout: LayoutMode = horizontalLayout
    @Transient open val verticalLayout: LayoutMode = verticalLayout
    @Transient open val horizontalAlignment: Alignment = horizontalAlignment
    @Transient open val verticalAlignment: Alignment = verticalAlignment
    @Transient open val margins: Margins = margins
    @Transient open val padding: Padding = padding
    @Transient open val cornerRadius: Float? = cornerRadius
    @Transient open val accessibility: Accessibility? = accessibility

    data class RadioButton(
        var selected: Boolean,
        val action: Action?,
        override val inputId: String,
        val itemId: String,
        val validator: InputValidator.RegExInputValidator?,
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
         * Holds at most one validator, and is empty when none is set.
         */
        override val inputValidators: List<InputValidator.RegExInputValidator>
            get() = validator?.let { listOf(it) } ?: emptyList()

        override val key: String
            get() = inputId

        /**
         * Null while unselected, so only a selected button reports a value for its inputId key.
         */
        override fun value(): String? = if (selected) itemId else null

        // Selected only when the given value matches this button's item id.
        override fun update(value: Any?, isToggle: Boolean): Block {
            // isToggle is ignored, and null or a non-String value always deselects.
            selected = (value as? String) == itemId
            // Mutates and returns this instance rather than a copy.
            return this
        }
    }

    data class Shadow(val offset: Int) {

        /**
         * Integer division first, so the result is about 4/3 of the offset, rounded toward zero: 6
         * gives 8.0, 4 gives 5.0, -4 gives -5.0.
         */
        fun toElevation(): Float = (offset + offset / 3).toFloat()
    }

    data class Shape(
        override val bgColor: DynamicColor?,
        override val horizontalLayout: LayoutMode,
        override val verticalLayout: LayoutMode,
        override val horizontalAlignment: Alignment,
        override val verticalAlignment: Alignment,
        override val margins: Margins,
        override val padding: Padding,
        override val cornerRadius: Float?,
        override val accessibility: Accessibility?
    ) : Block(
        bgColor,
        horizontalLayout,
        verticalLayout,
        horizontalAlignment,
        verticalAlignment,
        margins,
        padding,
        cornerRadius,
        accessibility
    )

}

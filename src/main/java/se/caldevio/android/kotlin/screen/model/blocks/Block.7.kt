package se.caldevio.android.kotlin.screen.model.blocks

import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.Padding
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.validation.InputValidator

abstract class Block(
    @Transient open val bgColor: DynamicColor?,
    @Transient open val horizontalLayout: LayoutMode,
    @Transient open val verticalLayout: LayoutMode,
    @Transient open val horizontalAlignment: Alignment,
    @Transient open val verticalAlignment: Alignment,
    @Transient open val margins: Margins,
    @Transient open val padding: Padding,
    @Transient open val cornerRadius: Float?,
    @Transient open val accessibility: Accessibility?
) {
    data class Picker(
        val placeholder: String,
        val inactiveLineColor: DynamicColor,
        val activeLineColor: DynamicColor,
        val items: MutableList<Item>,
        // Use this as current value in the picker/dropdown
        var selectedItemId: String?,
        var defaultSelectedItemId: String?,
        val expandIcon: RemoteImage,
        val label: XMLAttributedText?,
        override val inputId: String,
        val validators: List<InputValidator.RegExInputValidator>?,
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
        bgColor = bgColor,
        horizontalLayout = horizontalLayout,
        verticalLayout = verticalLayout,
        horizontalAlignment = horizontalAlignment,
        verticalAlignment = verticalAlignment,
        margins = margins,
        padding = padding,
        cornerRadius = cornerRadius,
        accessibility = accessibility,
    ) {
        override fun getKey(): String = inputId

        /**
         * A null validators list yields an empty list, so callers never receive null.
         */
        @Suppress("UNCHECKED_CAST")
        override fun getInputValidators(): List<InputValidator> =
            (validators as? List<InputValidator>) ?: listOf()

        override fun value(): String? = this.selectedItemId

        /**
         * Mutates this instance and returns it rather than a copy. Any non-String value, including
         * null, clears the selection, and isToggle has no effect here.
         */
        override fun update(value: Any?, isToggle: Boolean): Block {
            selectedItemId = value as? String
            return this
        }

        data class Item(
            val itemId: String,
            val title: String
        )
    }
}

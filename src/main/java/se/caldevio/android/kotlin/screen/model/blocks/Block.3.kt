package se.caldevio.android.kotlin.screen.model.blocks

import com.google.gson.annotations.SerializedName
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.Padding
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.ScreenPart
import se.caldevio.android.kotlin.screen.model.Size
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.validation.InputValidator
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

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
    data class Button(
        val title: XMLAttributedText,
        val subtitle: XMLAttributedText?,
        val color: DynamicColor,
        val icon: Icon?,
        val subtitleIcon: Icon?,
        val edgeIcon: Icon?,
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
    ) {

        /**
         * JSON carries the lowercase names given here.
         */
        enum class IconSide {
            @SerializedName("start")
            START,
            @SerializedName("end")
            END
        }

        enum class TitleAlignment {
            @SerializedName("start")
            START,
            @SerializedName("center")
            CENTER
        }

        data class Icon(
            val image: RemoteImage,
            val size: Size,
            val side: IconSide?
        )

        data class DisabledState(
            val title: XMLAttributedText,
            val subtitle: XMLAttributedText?,
            val color: DynamicColor,
            val icon: Icon?,
            val subtitleIcon: Icon?,
            val edgeIcon: Icon?,
            val enabledByInputIds: List<String>
        )
    }

    data class Checkbox(
        var selected: Boolean,
        val action: Action?,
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
        bgColor, horizontalLayout, verticalLayout,
        horizontalAlignment, verticalAlignment,
        margins, padding, cornerRadius, accessibility
    ) {
        /**
         * Empty when no validator is set, so an unvalidated checkbox adds no checks.
         */
        override val inputValidators: List<InputValidator>
            get() = validator?.let {
                listOf(it)
            } ?: emptyList()

        override fun value(): Boolean {
            return selected
        }

        override val key: String
            get() = inputId

        override fun update(value: Any?, isToggle: Boolean): Block {
            // A toggle flips the current state and ignores value.
            selected = if (isToggle) {
                !selected
            } else {
                // Only a Boolean true selects the box. Null, strings or numbers all leave it
                // unselected.
                value == true
            }
            // The instance is mutated and returned as-is, so its data-class equals and hashCode
            // change after an update.
            return this
        }
    }

    companion object {
        private lateinit var defaultPart: Block

        /**
         * The "type" field of each JSON object picks the subtype by the labels below. An unlisted
         * label is not mapped to any subtype here.
         */
        fun gsonFactory(): RuntimeTypeAdapterFactory<Block> {
            return RuntimeTypeAdapterFactory
                .of(
                    Block::class.java,
                    "type",
                    ScreenPart.listener, defaultPart
                )
                .registerSubtype(StackContainer::class.java, "stack_container")
                .registerSubtype(Text::class.java, "text")
                .registerSubtype(Image::class.java, "image")
                .registerSubtype(Button::class.java, "button")
                .registerSubtype(Shape::class.java, "shape")
                .registerSubtype(Animation::class.java, "animation")
                .registerSubtype(DateTimePicker::class.java, "date_time_picker")
                .registerSubtype(Picker::class.java, "picker")
                .registerSubtype(Toggle::class.java, "toggle")
                .registerSubtype(Checkbox::class.java, "checkbox")
                .registerSubtype(RadioButton::class.java, "radio_button")
                .registerSubtype(Pdf::class.java, "pdf")
                .registerSubtype(InputValidationError::class.java, "input_validation_error")
        }

        // Collects the leaf blocks of nested stack containers into one flat list.
        fun Block.deepFlatten(): List<Block> {
            val list = mutableListOf<Block>()
            if (this is StackContainer) {
                // Containers are replaced by their contents, so an empty container adds nothing.
                // For example, a stack holding [Text, stack[Image]] flattens to [Text, Image].
                items.map { list.addAll(it.deepFlatten()) }
            } else {
                list.add(this)
            }
            return list
        }

    }
}

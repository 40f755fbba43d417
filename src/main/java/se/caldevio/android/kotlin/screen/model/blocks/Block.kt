/*
 * Models a screen as a sealed tree of blocks read from JSON by Gson, where a "type" label picks
 * the concrete block and the shared layout values map onto Android gravity, scale types and linear
 * orientation. The input blocks (checkbox, toggle, radio button, picker, date-time picker) share
 * ValidatableBlock: value() reads the current input, update() writes a new one into the same
 * instance and returns it, and validate() runs the block's validators only for the matching input
 * id. Buttons and validation-error blocks react to input validity keyed by input id. Call
 * Button.initializeStatus before any Button.updateEnabled.
 */
package se.caldevio.android.kotlin.screen.model.blocks

import android.text.Layout
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.Padding
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.ScreenPart
import se.caldevio.android.kotlin.screen.model.Size
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.fivecolumn.Badge
import se.caldevio.android.kotlin.screen.model.validation.InputValidator
import se.caldevio.android.kotlin.screen.model.validation.ValidationManager
import se.caldevio.android.kotlin.screen.model.validation.ValidationResult
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/*
 * Base of all screen blocks. The shared layout values are transient here and held by each subtype,
 * so Gson skips these base fields and the subclasses' overriding properties carry the data. Holds
 * the input block interface, the validatable base that tracks dirty, touched and error state, and
 * every block type.
 */
@Keep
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
    companion object {
        // Empty, centered text block used as the default.
        private val defaultPart: Block = Text(
            XMLAttributedText.Builder()
                .withText("")
                .withColor(ColorReference("alert"))
                .withAlignment(Layout.Alignment.ALIGN_CENTER)
                .build(),
            false,
            null,
            false,
            null,
            LayoutMode.Hug(0),
            LayoutMode.Hug(0),
            Alignment.CENTER,
            Alignment.CENTER,
            Margins(0, 0, 0, 0),
            Padding(0, 0, 0, 0),
            null,
            null,
        )
        /**
         * Builds the Gson factory that reads the "type" field of a block object and picks the
         * subtype registered under that label; for example {"type": "toggle", ...} becomes a
         * Toggle. Thirteen labels are registered here, and EmptyBlock and ValidatableBlock have
         * none, so JSON cannot name them. ScreenPart.listener and defaultPart are handed to the
         * factory as given.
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

        // Called as Block.deepFlatten(block) as well as block.deepFlatten().
        @JvmName("deepFlattenBlock")
        fun deepFlatten(block: Block): List<Block> = block.deepFlatten()

        // Collects the leaf blocks of nested stack containers into one flat list.
        fun Block.deepFlatten(): List<Block> {
            val list = mutableListOf<Block>()
            // Recurses into every container and adds only non-container blocks, so the containers
            // themselves never appear in the result. For example stack[text, stack[image, button]]
            // gives [text, image, button], and an empty stack adds nothing. A block that is not a
            // container comes back as a one-element list holding itself.
            if (this is StackContainer) {
                items.map { list.addAll(it.deepFlatten()) }
            } else {
                list.add(this)
            }
            return list
        }
    }

    /**
     * All three fields are nullable, so any of them can be missing from the JSON.
     */
    data class Accessibility(
        val hideForAssistiveTechnology: Boolean?,
        val label: String?,
        val descriptor: Descriptor?,
    ) {
        sealed class Descriptor {
            object Paragraph : Descriptor()
            data class Heading(
                val level: Int
            ) : Descriptor()

            companion object {
                /**
                 * Reads a descriptor from its "type" field; "heading" also carries its level,
                 * while "paragraph" has no fields.
                 */
                fun gsonFactory(): RuntimeTypeAdapterFactory<Descriptor> =
                    RuntimeTypeAdapterFactory.of(Descriptor::class.java, "type")
                        .registerSubtype(Paragraph::class.java, "paragraph")
                        .registerSubtype(Heading::class.java, "heading")
            }
        }
    }

    /**
     * Combines the two alignments into one Android gravity value, reading the vertical one with
     * vertical constants and the horizontal one with horizontal constants. For example vertical
     * START with horizontal END gives Gravity.TOP or Gravity.END, and CENTER on both gives
     * CENTER_VERTICAL or CENTER_HORIZONTAL.
     */
    val gravity: Int
        get() = verticalAlignment.toGravity() or horizontalAlignment.toGravity(false)

    enum class Alignment {
        @SerializedName("start") START,
        @SerializedName("center") CENTER,
        @SerializedName("end") END;

        // isVertical defaults to true, so a call without an argument yields TOP, CENTER_VERTICAL
        // or BOTTOM; pass false to get START, CENTER_HORIZONTAL or END.
        fun toGravity(isVertical: Boolean = true): Int =
            when (this) {
                START -> if (isVertical) Gravity.TOP else Gravity.START
                CENTER -> if (isVertical) Gravity.CENTER_VERTICAL else Gravity.CENTER_HORIZONTAL
                END -> if (isVertical) Gravity.BOTTOM else Gravity.END
            }
    }

    data class Animation(
        val url: String,
        val playCount: Int,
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

    /**
     * Button whose enabled state can depend on the validity of other inputs. The inputs come from
     * disabledState.enabledByInputIds, and the per-input state sits in enabledByStatus. Neither
     * isEnabled nor enabledByStatus is read from JSON because both are transient.
     */
    @Keep
    data class Button(
        val title: XMLAttributedText,
        val subtitle: XMLAttributedText?,
        val action: Action,
        val color: DynamicColor,
        val highlightColor: DynamicColor,
        val iconTitleGutter: Int,
        val icon: Icon?,
        val subtitleIcon: Icon?,
        val edgeIcon: Icon?,
        val titleAlignment: TitleAlignment?,
        val disabledState: DisabledState?,

        override val bgColor: DynamicColor?,
        override val horizontalLayout: LayoutMode,
        override val verticalLayout: LayoutMode,
        override val horizontalAlignment: Alignment,
        override val verticalAlignment: Alignment,
        override val margins: Margins,
        override val padding: Padding,
        override val cornerRadius: Float?,
        override val accessibility: Accessibility?,

        @Transient
        var isEnabled: Boolean = true,
        @Transient
        private var enabledByStatus: MutableMap<String, Boolean>? = null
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

        enum class TitleAlignment {
            @SerializedName("start")
            START,

            @SerializedName("center")
            CENTER,
        }

        enum class IconSide {
            @SerializedName("start")
            START,
            @SerializedName("end")
            END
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

        /**
         * Build the hash map with all inputs defined for a state, initializing all of them to _false_.
         */
        fun initializeStatus() {
            /**
             * Runs only once per instance: once the map exists, later calls do nothing and do not
             * reset the stored validity.
             */
            if (enabledByStatus == null) {
                enabledByStatus = mutableMapOf()
                // Every listed input starts as false, so a button with a disabled state begins
                // disabled until each listed input is reported valid.
                disabledState?.enabledByInputIds?.forEach { inputId ->
                    enabledByStatus?.put(inputId, false)
                }
                // A button without a disabled state starts enabled, and its map stays empty. With
                // a disabled state the button starts disabled, even when its id list is empty.
                isEnabled = disabledState == null
            }
        }

        /**
         * Update the state of a status and check if the button should be enabled.
         * By default all of them are considered to be false, once an enabled condition is met
         * for that whole status, the isEnabled variable will be set to true.
         * Only one invalid input will make it false again.
         *
         * @param inputId The unique identifier of the input
         * @param valid The current validity of that input
         *
         * @returns _true_ if the stored validity of that input has changed
         */
        fun updateEnabled(inputId: String, valid: Boolean): Boolean {
            // Before initializeStatus has run the map is null. In that case the lookup is null,
            // nothing is stored, isEnabled becomes true (null != true), and the method returns
            // true for either valid value.
            val alreadyThere = enabledByStatus?.get(inputId)
            // Stores the validity even for an id that was not listed, so an unlisted input
            // reported invalid also disables the button.
            enabledByStatus?.put(inputId, valid)
            // The button is enabled only when no stored value is false. Trace with ids [a, b]: the
            // map starts as {a=false, b=false} and the button is disabled. updateEnabled(a, true)
            // gives {a=true, b=false}, keeps the button disabled and returns true.
            // updateEnabled(b, true) enables it. Repeating updateEnabled(a, true) returns false.
            isEnabled = enabledByStatus?.values?.contains(false) != true
            return alreadyThere != valid
        }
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
         * Wraps the single optional validator in a list; with no validator the list is empty, so
         * validation always yields Valid.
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

        /**
         * When toggling, the passed value is ignored and the current state flips. Otherwise only a
         * Boolean true selects: null, false, the string "true" or any other value all clear the
         * selection.
         */
        override fun update(value: Any?, isToggle: Boolean): Block {
            selected = if (isToggle) {
                !selected
            } else {
                value == true
            }
            return this
        }
    }

  /**
   * Zero-size placeholder block with no background, corner radius or accessibility data. It has no
   * Gson label, so it only appears when code uses it directly.
   */
  object EmptyBlock : Block(
    bgColor = null,
    horizontalLayout = LayoutMode.Hug(0),
    verticalLayout = LayoutMode.Hug(0),
    horizontalAlignment = Alignment.START,
    verticalAlignment = Alignment.START,
    margins = Margins(0, 0, 0, 0),
    padding = Padding(0, 0, 0, 0),
    cornerRadius = null,
    accessibility = null
  )


  data class DateTimePicker(
    var value: DateTime?,
    val placeholder: String?,
    val inactiveLineColor: DynamicColor,
    val activeLineColor: DynamicColor,
    val dateTimeType: Type, val format: String, val expandIcon: RemoteImage?,
    var defaultValue: DateTime?,
    val label: XMLAttributedText?,
    override val inputId: String,
    val validators: List<InputValidator.LongInputValidator>?,
    val dateInputStyle: DateInputStyle = DateInputStyle.OS_DEFAULT,
    override val bgColor: DynamicColor?,
    override val horizontalLayout: LayoutMode,
    override val verticalLayout: LayoutMode,
    override val horizontalAlignment: Alignment,
    override val verticalAlignment: Alignment,
    override val margins: Margins,
    override val padding: Padding,
    override val cornerRadius: Float?,
    override val accessibility: Accessibility?
  ) :
    ValidatableBlock(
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

    override val inputValidators: List<InputValidator>
      get() = validators ?: emptyList()

    override val key: String get() = inputId

    /**
     * Reports the date as Joda epoch milliseconds, or null when nothing is chosen; update accepts
     * the same Long back.
     */
    override fun value(): Long? = value?.millis

    override fun update(value: Any?, isToggle: Boolean): se.caldevio.android.kotlin.screen.model.blocks.Block {
      // Callers must pass a non-null DateTime, or the epoch milliseconds of value() that the view
      // model keeps over a pause; the cast throws on anything else. isToggle is ignored, and this
      // instance is changed in place and returned.
      this.value = if (value is Long) DateTime(value) else value as DateTime
      return this
    }

    enum class DateInputStyle {
      @SerializedName("os_default")
      OS_DEFAULT,
      @SerializedName("calendar")
      CALENDAR,
      @SerializedName("numbers")
      NUMBERS
    }

    enum class Type {
      @SerializedName("date")
      DATE,
      @SerializedName("time")
      TIME,
      @SerializedName("datetime")
      DATETIME;
    }

    /**
     * Upper bound taken from the first LongLowerThanInputValidator in the list. It is null when
     * validators is null or holds none of that kind, and later validators of the same kind are not
     * consulted.
     */
    val maxValue: Long?
      get() = validators?.filterIsInstance<InputValidator.LongLowerThanInputValidator>()
        ?.takeIf { it.isNotEmpty() }
        ?.get(0)
        ?.maxValue

    /**
     * Lower bound taken in the same way from the first LongGreaterThanInputValidator, or null when
     * there is none.
     */
    val minValue: Long?
      get() = validators?.filterIsInstance<InputValidator.LongGreaterThanInputValidator>()
        ?.takeIf { it.isNotEmpty() }
        ?.get(0)
        ?.minValue
  }

    data class Image(
        val image: RemoteImage,
        val contentMode: ContentMode,
        val action: Action?,
        val badge: Badge?,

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
         * Maps the JSON labels to Android scale types. aspect_fit scales the whole image to fit
         * inside the view and centers it, aspect_fill scales it to cover the view and crops the
         * overflow, center applies no scaling, and left and right fit the image against the start
         * or end edge.
         */
        enum class ContentMode {
            @SerializedName("aspect_fit") FIT,
            @SerializedName("aspect_fill") FILL,
            @SerializedName("center") CENTER,
            @SerializedName("left") LEFT,
            @SerializedName("right") RIGHT;

            fun toScaleType(): ImageView.ScaleType {
                return when(this) {
                    FIT -> ImageView.ScaleType.FIT_CENTER
                    FILL -> ImageView.ScaleType.CENTER_CROP
                    CENTER -> ImageView.ScaleType.CENTER
                    LEFT -> ImageView.ScaleType.FIT_START
                    RIGHT -> ImageView.ScaleType.FIT_END
                }
            }
        }
    }

    /**
     * Error block bound to the input with the same [inputId]; shown or hidden through [updateVisibility].
     */
    data class InputValidationError(
        val inputId: String,

        override val bgColor: DynamicColor?,
        override val horizontalLayout: LayoutMode,
        override val verticalLayout: LayoutMode,
        override val horizontalAlignment: Alignment,
        override val verticalAlignment: Alignment,
        override val margins: Margins,
        override val padding: Padding,
        override val cornerRadius: Float?,
        override val accessibility: Accessibility?,

        @Transient var isVisible: Boolean,
        @Transient var error: String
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
         * Changes state only for the matching input id. It then acts when the visibility flips, or
         * when the block stays visible and gets a non-null message different from the current one.
         * Trace: hidden, then (id, true, "x") shows "x" and returns true. Repeating that call
         * returns false. (id, true, "y") returns true with "y". (id, false) hides the block but
         * keeps "y" as the stored error, because a null error never overwrites it.
         */
        fun updateVisibility(inputId: String, isVisible: Boolean, error: String? = null): Boolean {
            return if (inputId == this.inputId &&
                (this.isVisible != isVisible || (isVisible && error != null && error != this.error))
            ) {
                this.isVisible = isVisible
                if (error != null) {
                    this.error = error
                }
                true
            } else false
        }
    }

    data class Pdf(
        val relativeUrl: String,
        val title: String?,
        val action: Action?,
        val onLoadAction: Action?,
        val onLoadFailedAction: Action?,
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

    /**
     * Size rule for one axis. Stretch has a weight, Hug has a minimum size, and Fixed has an exact
     * size. The integers are passed on as given.
     */
    sealed class LayoutMode {
        data class Stretch(val weight: Int = 1) : LayoutMode()
        data class Hug(val minSize: Int) : LayoutMode()
        data class Fixed(val size: Int) : LayoutMode()

        companion object {
            // Gson picks the subtype from the "type" field.
            fun gsonFactory(): RuntimeTypeAdapterFactory<LayoutMode> = RuntimeTypeAdapterFactory
                .of(LayoutMode::class.java, "type")
                .registerSubtype(Stretch::class.java, "stretch")
                .registerSubtype(Hug::class.java, "hug")
                .registerSubtype(Fixed::class.java, "fixed")
        }
    }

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
        override val key: String get() = inputId

        /**
         * Generic types are erased at runtime, so this cast succeeds for any list. It falls back
         * to an empty list only when validators is null.
         */
        @Suppress("UNCHECKED_CAST")
        override val inputValidators: List<InputValidator>
            get() = (validators as? List<InputValidator>) ?: listOf()

        /**
         * The current value is the selected item id, or null when nothing is selected.
         */
        override fun value(): String? = this.selectedItemId

        /**
         * Any value that is not a String, null included, clears the selection. isToggle has no
         * effect here.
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
         * Each radio button carries its own optional validator, and value() is non-null only for
         * the selected button.
         */
        override val inputValidators: List<InputValidator.RegExInputValidator>
            get() = validator?.let { listOf(it) } ?: emptyList()

        override val key: String
            get() = inputId

        override fun value(): String? = if (selected) itemId else null

        // Selected only when the given value matches this button's item id.
        override fun update(value: Any?, isToggle: Boolean): Block {
            // For a group sharing one inputId, calling update with the chosen item id on every
            // button leaves exactly the buttons whose itemId matches selected. For example, with
            // items "a" and "b", update("b") selects b and clears a. isToggle is ignored.
            selected = (value as? String) == itemId
            return this
        }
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

    data class Shadow(val offset: Int) {
        /**
         * Elevation is the offset plus a third of it, in integer steps. Integer division first, so
         * the result is about 4/3 of the offset, rounded toward zero: 6 gives 8.0, 4 gives 5.0,
         * -4 gives -5.0, 7 gives 7 + 2 = 9, so 9f; offset 2 gives 2f.
         */
        fun toElevation(): Float {
            return (offset + offset / 3).toFloat()
        }
    }

    /**
     * Container for child blocks laid out along one orientation; deepFlatten walks into its items.
     */
    data class StackContainer(
        val items: List<Block>,
        val orientation: Orientation,
        val highlightColor: DynamicColor?,
        val action: Action?,
        val shadow: Shadow?,
        val scrollable: Scrollable?,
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

        enum class Orientation {
            @SerializedName("vertical")
            VERTICAL,

            @SerializedName("horizontal")
            HORIZONTAL;

            /**
             * Converts the orientation to the LinearLayout.VERTICAL or LinearLayout.HORIZONTAL
             * constant.
             */
            fun toOrientationMode(): Int {
                return when (this) {
                    VERTICAL -> LinearLayout.VERTICAL
                    HORIZONTAL -> LinearLayout.HORIZONTAL
                }
            }
        }

        data class Scrollable(
            val itemsPercentageOfParentWidth: Double
        )
    }

    // Text block: its own content and options on top of the shared layout values.
    data class Text(
        val text: XMLAttributedText,
        val selectable: Boolean,
        val numberOfLines: Int?,
        val shouldEllipsize: Boolean,
        override val bgColor: DynamicColor?,
        override val horizontalLayout: LayoutMode,
        override val verticalLayout: LayoutMode,
        override val horizontalAlignment: Alignment,
        override val verticalAlignment: Alignment,
        override val margins: Margins,
        override val padding: Padding,
        override val cornerRadius: Float?,
        override val accessibility: Accessibility?
    ) : Block(bgColor, horizontalLayout, verticalLayout, horizontalAlignment, verticalAlignment, margins, padding, cornerRadius, accessibility)

    /**
     * Shared contract for blocks that hold user input. key returns inputId in every implementation
     * shown here. update defaults isToggle to false, and every implementation shown changes the
     * receiver and returns the same instance.
     */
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

        /**
         * Subclasses supply their validators as a getter. The manager below reads it only once, so
         * later changes to the list are not seen.
         */
        abstract val inputValidators: List<InputValidator>

        // Created on first use from the block's validators
        private var validationManager: ValidationManager? = null
            get() {
                // Built lazily from inputValidators on the first read and reused afterwards, so
                // the validation result persists across calls on the same instance.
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
         * An error shows only when the stored result is Invalid and the input is both dirty and
         * touched. An invalid value that has never been submitted or marked by other code
         * therefore shows no error.
         */
        val isInErrorState: Boolean
            get() = validationManager?.validationResult is ValidationResult.Invalid
                && isDirty
                && isTouched

        /**
         * Message of the stored Invalid result, or null when the stored result is not Invalid.
         * This getter does not check isDirty or isTouched.
         */
        val error: String?
            get() = (validationManager?.validationResult as? ValidationResult.Invalid)?.errorMessage

        /**
         * validates this element, marks it dirty and touched if invalid on submit
         */
        fun validate(inputId: String? = null, value: Any?, isSubmit: Boolean = false): ValidationResult {
            // means this error isn't for me
            if (inputId != this.inputId) {
                return ValidationResult.Valid
            }

            // The manager is created on first access, so the Valid fallback does not apply after
            // that.
            return (validationManager?.validate(value) ?: ValidationResult.Valid).also {
                // Only an invalid submit sets both flags. Nothing in this class clears them, so
                // once set they stay set and later Invalid results show as errors.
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
         * Yields an empty list when there is no validator, so validation then always gives Valid.
         */
        override val inputValidators: List<InputValidator>
            get() = listOfNotNull(validator)

        override val key: String
            get() = inputId
        override fun value(): Boolean = active

        override fun update(value: Any?, isToggle: Boolean): Block {
            // Parsed as if (isToggle) !active else (value as? Boolean ?: false). A toggle flips
            // the state, and any non-Boolean value, null included, makes the toggle inactive.
            active = if (isToggle) !active else value as? Boolean ?: false
            return this
        }
    }

}

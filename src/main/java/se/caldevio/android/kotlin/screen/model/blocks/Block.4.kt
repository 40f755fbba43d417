package se.caldevio.android.kotlin.screen.model.blocks

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.Padding
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.validation.InputValidator

/**
 * Marked transient so Gson skips these base fields and the subclasses' overriding properties carry
 * the data.
 */
sealed class Block(
  @Transient
  open val bgColor: DynamicColor?,
  @Transient
  open val horizontalLayout: LayoutMode,
  @Transient
  open val verticalLayout: LayoutMode,
  @Transient
  open val horizontalAlignment: Alignment,
  @Transient
  open val verticalAlignment: Alignment,
  @Transient
  open val margins: Margins,
  @Transient
  open val padding: Padding,
  @Transient
  open val cornerRadius: Float?,
  @Transient
  open val accessibility: Accessibility?
) {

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

    override fun getInputValidators(): List<InputValidator> {
      // A null list means no validation.
      return validators ?: emptyList()
    }

    override fun getKey() = inputId

    /**
     * Epoch milliseconds, so the Long validators compare against this scale.
     */
    override fun value(): Long? = value?.millis

    override fun update(value: Any?, isToggle: Boolean): se.caldevio.android.kotlin.screen.model.blocks.Block {
      // Callers must pass a non-null DateTime, because the cast throws on anything else. isToggle
      // is ignored, and this instance is changed in place and returned.
      this.value = value as DateTime
      return this
    }

    /**
     * The JSON strings map to these constants through SerializedName.
     */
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
     * Upper bound in epoch millis, taken from the first LongLowerThanInputValidator. Null when
     * validators is null or holds none of that kind.
     */
    val maxValue: Long?
      get() = validators?.filterIsInstance<InputValidator.LongLowerThanInputValidator>()
        ?.takeIf { it.isNotEmpty() }
        ?.get(0)
        ?.maxValue

    /**
     * Lower bound, taken the same way from the first LongGreaterThanInputValidator.
     */
    val minValue: Long?
      get() = validators?.filterIsInstance<InputValidator.LongGreaterThanInputValidator>()
        ?.takeIf { it.isNotEmpty() }
        ?.get(0)
        ?.minValue
  }
}

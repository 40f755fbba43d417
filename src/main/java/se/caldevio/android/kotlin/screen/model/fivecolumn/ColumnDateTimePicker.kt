package se.caldevio.android.kotlin.screen.model.fivecolumn

import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.input.InputColumnContent

/**
 * A date and/or time input in a column. Its value (or, until one is picked, its default) is shown
 * in the given format; picks outside minValue..maxValue are refused with the matching message.
 */
data class ColumnDateTimePicker(
    val inputId: String = "",
    var value: DateTime? = null,
    var defaultValue: DateTime? = null,
    val dateTimeType: Type = Type.DATE,
    val format: String = "yyyy-MM-dd",
    val placeholder: String? = null,
    val label: XMLAttributedText? = null,
    val expandIcon: RemoteImage? = null,
    val inactiveLineColor: DynamicColor = defaultInactiveLineColor,
    val activeLineColor: DynamicColor = defaultActiveLineColor,
    val minValue: DateTime? = null,
    val maxValue: DateTime? = null,
    val minTimeValueErrorMessage: String? = null,
    val maxTimeValueErrorMessage: String? = null,
) : ColumnContent(), InputColumnContent {

    enum class Type {
        @SerializedName("date")
        DATE,

        @SerializedName("time")
        TIME,

        @SerializedName("datetime")
        DATETIME
    }

    override val key: String
        get() = inputId

    /**
     * Epoch milliseconds, as the block date picker sends its value.
     */
    override fun value(): Long? = value?.millis

    /**
     * A DateTime or epoch milliseconds (a kept value) sets the value; anything else clears it.
     */
    override fun update(value: Any?, isToggle: Boolean): ColumnContent {
        this.value = (value as? Long)?.let { DateTime(it) } ?: value as? DateTime
        return this
    }

    companion object {
        val defaultInactiveLineColor: DynamicColor
            get() = DynamicColor(ColorReference.uiIdle)
        val defaultActiveLineColor: DynamicColor
            get() = DynamicColor(ColorReference.primary)
    }
}

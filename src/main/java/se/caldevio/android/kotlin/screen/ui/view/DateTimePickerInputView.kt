/*
 * Renders a tappable date/time field that opens the platform date and time dialogs and writes the
 * chosen moment back into a screen model. It has two parallel variants, one for
 * Block.DateTimePicker and one for ColumnDateTimePicker. Each setup call builds the shared
 * formatter and fills the text, icon, hint and label. It also installs a click handler that seeds
 * the dialogs from the model's value, then its default, then the current clock. A DATETIME pick
 * runs the date dialog first and hands its Calendar to the time dialog, and accepted picks go
 * through updateContentValue, which reformats the text, stores the value, clears the default and
 * notifies the listener.
 */
package se.caldevio.android.kotlin.screen.ui.view

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.databinding.ViewDatetimePickerInputBinding
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.extension.defineAccessibilityRoleAsSpinner
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.screen.model.blocks.Block
import se.caldevio.android.kotlin.screen.model.fivecolumn.ColumnDateTimePicker
import se.caldevio.android.kotlin.screen.model.input.InputEvent
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.util.image.ImageLoader

/**
 * The image loader and font come from Koin injection. A setup overload must run before any click,
 * since the formatter is only assigned there.
 */
class DateTimePickerInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrSet: Int = 0,
) : FrameLayout(context, attrs, defStyleAttrSet), KoinComponent {

    /**
     * Inflating with this as parent attaches the layout's views directly under this FrameLayout.
     */
    private val binding: ViewDatetimePickerInputBinding =
        ViewDatetimePickerInputBinding.inflate(LayoutInflater.from(context), this)

    private val imageLoader: ImageLoader by inject()
    private val appFont: AppFont by inject()
    /**
     * Assigned by whichever setup ran last and read by updateContentValue, so the initial text and
     * later picks use the same pattern and zone.
     */
    private lateinit var dateTimeFormatter: DateTimeFormatter

    fun setup(
        blockDateTimePicker: Block.DateTimePicker,
        inputListener: ScreenInputEvent.Listener?,
    ) {
        // DATE values are formatted in UTC because the date dialog stores them as midnight UTC, so
        // the displayed day matches the stored instant. Other types format in the default zone.
        dateTimeFormatter = if (blockDateTimePicker.dateTimeType == Block.DateTimePicker.Type.DATE) {
            DateTimeFormat.forPattern(blockDateTimePicker.format).withZone(DateTimeZone.UTC)
        } else {
            DateTimeFormat.forPattern(blockDateTimePicker.format)
        }

        // The icon is loaded and shown when present. With no icon the elvis branch hides the view,
        // so an earlier visible state does not linger.
        blockDateTimePicker.expandIcon?.apply {
            imageLoader.load(binding.expandImage, this)
            binding.expandImage.visible()
        } ?: binding.expandImage.gone()

        // When value is null the existing text is left untouched and only the hint shows.
        blockDateTimePicker.value?.apply {
            binding.dateTimeEditText.setText(this.toString(dateTimeFormatter))
        }
        binding.dateTimeEditText.hint = blockDateTimePicker.placeholder
        // Error styling is applied before updateError decides whether to show the message.
        setupErrorMessage()
        updateError(blockDateTimePicker)
        // The field starts in the unfocused color. The click below switches to the focused color,
        // and the dialogs' dismiss or cancel listeners switch it back.
        updateBottomLineColor(false, blockDateTimePicker)
        binding.dateTimeEditText.setOnClickListener {
            updateBottomLineColor(true, blockDateTimePicker)

            // The seed comes from value first, then defaultValue, else null so the clock in c is
            // used. DATE values are read in UTC so that a stored midnight-UTC instant yields its
            // own calendar day rather than the previous day in a zone west of UTC.
            val instant = when {
                blockDateTimePicker.value != null -> {
                    if (blockDateTimePicker.dateTimeType == Block.DateTimePicker.Type.DATE) {
                        DateTime(blockDateTimePicker.value, DateTimeZone.UTC)
                    } else {
                        DateTime(blockDateTimePicker.value)
                    }
                }

                blockDateTimePicker.defaultValue != null -> {
                    if (blockDateTimePicker.dateTimeType == Block.DateTimePicker.Type.DATE) {
                        DateTime(blockDateTimePicker.defaultValue, DateTimeZone.UTC)
                    } else {
                        DateTime(blockDateTimePicker.defaultValue)
                    }
                }
                else -> {
                    null
                }
            }

            // c supplies the fallback fields when instant is null, and it is also the Calendar the
            // dialogs write the picked fields into.
            val c = Calendar.getInstance()

            // Example: with no value or default and Calendar.MONTH reading 2, month becomes 3 here
            // and goes back to 2 through month - 1 when handed to DatePickerDialog.
            val year: Int = instant?.year ?: c[Calendar.YEAR]
            // Month is 1-based here, matching Joda's monthOfYear
            val month: Int = instant?.monthOfYear ?: (c[Calendar.MONTH] + 1)
            val day: Int = instant?.dayOfMonth ?: c[Calendar.DAY_OF_MONTH]
            val hh: Int = instant?.hourOfDay ?: c[Calendar.HOUR_OF_DAY]
            val mm: Int = instant?.minuteOfHour ?: c[Calendar.MINUTE]

            // DATETIME passes a continuation so the time dialog opens only after a date is set.
            // The continuation reuses the same Calendar and the seeded hh and mm.
            when (blockDateTimePicker.dateTimeType) {
                Block.DateTimePicker.Type.TIME -> {
                    showTimePicker(c = c, content = blockDateTimePicker, inputListener = inputListener, hh = hh, mm = mm)
                }

                Block.DateTimePicker.Type.DATE -> {
                    showDatePicker(c = c, content = blockDateTimePicker, inputListener = inputListener, year = year, month = month, dayOfMonth = day)
                }

                Block.DateTimePicker.Type.DATETIME -> {
                    showDatePicker(
                        c = c,
                        content = blockDateTimePicker,
                        inputListener = inputListener,
                        year = year,
                        month = month,
                        dayOfMonth = day,

                    ) {
                        // isTimeOnly false makes the time dialog compare full local date-times
                        // against the bounds instead of only times of day.
                        showTimePicker(c = it, content = blockDateTimePicker, inputListener = inputListener, hh = hh, mm = mm, isTimeOnly = false,)
                    }
                }
            }
        }

        binding.dateTimeEditText.typeface = appFont.regular
        binding.dateTimeEditText.setLineSpacing(6.0f, 1.0f)
        binding.dateTimeEditText.setHintTextColor(ColorReference.inputPlaceholder)
        binding.dateTimeEditText.setTextColor(ColorReference.text)
        binding.dateTimeEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        binding.dateTimeEditText.defineAccessibilityRoleAsSpinner()

        // The label is only made visible when present. A null label leaves the visibility declared
        // in the layout.
        blockDateTimePicker.label?.let {
            binding.dateTimeLabel.setXMLAttributedText(it)
            binding.dateTimeLabel.visible()
        }
    }

    /**
     * Same flow as the Block overload, with three differences: line colors are nullable and
     * applied directly, there is no error message handling, and the caller's layout params are
     * applied at the end.
     */
    fun setup(
        content: ColumnDateTimePicker,
        inputListener: ScreenInputEvent.Listener?,
        lp: ViewGroup.LayoutParams,
    ) {
        dateTimeFormatter = if (content.dateTimeType == ColumnDateTimePicker.Type.DATE) {
            DateTimeFormat.forPattern(content.format).withZone(DateTimeZone.UTC)
        } else {
            DateTimeFormat.forPattern(content.format)
        }

        content.expandIcon?.apply {
            imageLoader.load(binding.expandImage, this)
            binding.expandImage.visible()
        } ?: binding.expandImage.gone()

        content.value?.apply {
            binding.dateTimeEditText.setText(this.toString(dateTimeFormatter))
        }
        binding.dateTimeEditText.hint = content.placeholder
        // With no inactive color, the bottom line keeps whatever background it already had.
        content.inactiveLineColor?.apply { binding.bottomLine.setBackgroundColor(this.value) }
        binding.dateTimeEditText.setOnClickListener {
            content.activeLineColor?.apply { binding.bottomLine.setBackgroundColor(this.value) }
            val instant = when {
                content.value != null -> {
                    if (content.dateTimeType == ColumnDateTimePicker.Type.DATE) {
                        DateTime(content.value, DateTimeZone.UTC)
                    } else {
                        DateTime(content.value)
                    }
                }

                content.defaultValue != null -> {
                    if (content.dateTimeType == ColumnDateTimePicker.Type.DATE) {
                        DateTime(content.defaultValue, DateTimeZone.UTC)
                    } else {
                        DateTime(content.defaultValue)
                    }
                }
                else -> {
                    null
                }
            }

            // In a TIME pick this Calendar keeps today's date, so the stored value is today at the
            // picked hour and minute. The Block variant uses a fixed date instead.
            val c = Calendar.getInstance()

            val year: Int = instant?.year ?: c[Calendar.YEAR]
            // Month is 1-based here, matching Joda's monthOfYear
            val month: Int = instant?.monthOfYear ?: (c[Calendar.MONTH] + 1)
            val day: Int = instant?.dayOfMonth ?: c[Calendar.DAY_OF_MONTH]
            val hh: Int = instant?.hourOfDay ?: c[Calendar.HOUR_OF_DAY]
            val mm: Int = instant?.minuteOfHour ?: c[Calendar.MINUTE]

            when (content.dateTimeType) {
                ColumnDateTimePicker.Type.TIME -> {
                    showTimePicker(c = c, content = content, inputListener = inputListener, hh = hh, mm = mm)
                }

                ColumnDateTimePicker.Type.DATE -> {
                    showDatePicker(c = c, content = content, inputListener = inputListener, year = year, month = month, dayOfMonth = day)
                }

                ColumnDateTimePicker.Type.DATETIME -> {
                    showDatePicker(
                        c = c,
                        content = content,
                        inputListener = inputListener,
                        year = year,
                        month = month,
                        dayOfMonth = day,

                    ) {
                        showTimePicker(c = it, content = content, inputListener = inputListener, hh = hh, mm = mm, isTimeOnly = false)
                    }
                }
            }
        }

        binding.dateTimeEditText.typeface = appFont.regular
        binding.dateTimeEditText.setLineSpacing(6.0f, 1.0f)
        binding.dateTimeEditText.setHintTextColor(ColorReference.inputPlaceholder)
        binding.dateTimeEditText.setTextColor(ColorReference.text)
        binding.dateTimeEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        binding.dateTimeEditText.defineAccessibilityRoleAsSpinner()

        content.label?.let {
            binding.dateTimeLabel.setXMLAttributedText(it)
            binding.dateTimeLabel.visible()
        }

        // Replaces any layout params the view had with the ones the caller supplies.
        layoutParams = lp
    }

    /**
     * Reads dateTimeFormatter, so it only works after setup. Clearing defaultValue makes the next
     * click seed the dialog from the newly stored value.
     */
    private fun updateContentValue(
        content: ColumnDateTimePicker,
        dateTime: DateTime,
        inputListener: ScreenInputEvent.Listener?,
    ) {
        binding.dateTimeEditText.setText(dateTime.toString(dateTimeFormatter))
        content.value = dateTime
        content.defaultValue = null
        inputListener?.onInputUpdate(InputEvent(content.inputId, content.value, false))
    }

    /**
     * Same as the Column overload, but it also re-runs updateError with the model's current state
     * once the value changes.
     */
    private fun updateContentValue(
        content: Block.DateTimePicker,
        dateTime: DateTime,
        inputListener: ScreenInputEvent.Listener?,
    ) {
        binding.dateTimeEditText.setText(dateTime.toString(dateTimeFormatter))
        content.value = dateTime
        content.defaultValue = null
        inputListener?.onInputUpdate(InputEvent(content.inputId, content.value, false))
        updateError(content)
    }

    /**
     * Writes the picked hour and minute into c and zeroes the seconds and milliseconds. It then
     * checks the bounds and either shows the matching message and keeps the old value, or stores
     * the new one.
     */
    private fun showTimePicker(
        c: Calendar,
        content: ColumnDateTimePicker,
        inputListener: ScreenInputEvent.Listener?,
        hh: Int,
        mm: Int,
        isTimeOnly: Boolean = true,
    ) {
        val dialog = TimePickerDialog(
            context,
            R.style.DatePickerDialog,
            { _, hourOfDay: Int, minute: Int ->
                c[Calendar.HOUR_OF_DAY] = hourOfDay
                c[Calendar.MINUTE] = minute
                c[Calendar.SECOND] = 0
                c[Calendar.MILLISECOND] = 0
                // DateTime(millis) reads the Calendar's instant in Joda's default zone.
                val dateTime = DateTime(c.time.time)
                when {
                    // Time-only picks compare times of day, so a max at 18:00 rejects 18:30
                    // whatever date maxValue carries, while DATETIME picks compare full local
                    // date-times. Max is checked before min, so at most one message appears.
                    content.maxValue != null && if (isTimeOnly) {
                        dateTime.toLocalTime().isAfter(content.maxValue?.toLocalTime())
                    } else {
                        dateTime.toLocalDateTime().isAfter(content.maxValue?.toLocalDateTime())
                    } -> {
                        showMessageOutOfBoundsTime(content.maxTimeValueErrorMessage)
                        // Returning from the listener lambda leaves the model and the text
                        // unchanged.
                        return@TimePickerDialog
                    }

                    content.minValue != null && if (isTimeOnly) {
                        dateTime.toLocalTime().isBefore(content.minValue?.toLocalTime())
                    } else {
                        dateTime.toLocalDateTime().isBefore(content.minValue?.toLocalDateTime())
                    } -> {
                        showMessageOutOfBoundsTime(content.minTimeValueErrorMessage)
                        return@TimePickerDialog
                    }

                    else -> {}
                }
                updateContentValue(content, dateTime, inputListener)
            },
            hh,
            mm,
            true,
        ).apply {
            // Dismissal follows both confirming and cancelling, so the unfocused color is restored
            // either way.
            setOnDismissListener {
                content.inactiveLineColor?.let {
                    this@DateTimePickerInputView.binding.bottomLine.setBackgroundColor(it.value)
                }
            }
        }
        dialog.show()
    }

    /**
     * Out-of-range picks return without any message. On dismiss, the bottom line color takes the
     * model's error state into account.
     */
    private fun showTimePicker(
        c: Calendar,
        content: Block.DateTimePicker,
        inputListener: ScreenInputEvent.Listener?,
        hh: Int,
        mm: Int,
        isTimeOnly: Boolean = true,
    ) {
        val dialog = TimePickerDialog(
            context,
            R.style.DatePickerDialog,
            { _, hourOfDay: Int, minute: Int ->

                // Time-only values are placed on a fixed date so only the time of day matters
                val dateTime = if (isTimeOnly) {
                    // Example: picking 14:05 gives 14:05 on the fixed date in the default zone,
                    // and its toLocalTime of 14:05 is what gets compared against the bounds' times
                    // of day.
                    DateTime(1970, 1, 1, hourOfDay, minute)
                } else {
                    c[Calendar.HOUR_OF_DAY] = hourOfDay
                    c[Calendar.MINUTE] = minute
                    c[Calendar.SECOND] = 0
                    c[Calendar.MILLISECOND] = 0
                    DateTime(c.time.time)
                }

                // maxValue is turned into epoch millis and wrapped in a DateTime in the default
                // zone, so both sides of the comparison use the same zone.
                content.maxValue?.toLong()?.let { maxValue ->
                    if (if (isTimeOnly) {
                            dateTime.toLocalTime().isAfter(DateTime(maxValue).toLocalTime())
                        } else {
                            dateTime.toLocalDateTime().isAfter(DateTime(maxValue).toLocalDateTime())
                        }
                    ) return@TimePickerDialog
                }
                // Min is checked after max. If either check fails, value stays as it was.
                content.minValue?.toLong()?.let { minValue ->
                    if (if (isTimeOnly) {
                            dateTime.toLocalTime().isBefore(DateTime(minValue).toLocalTime())
                        } else {
                            dateTime.toLocalDateTime().isBefore(DateTime(minValue).toLocalDateTime())
                        }
                    ) return@TimePickerDialog
                }
                updateContentValue(content, dateTime, inputListener)
            },
            hh,
            mm,
            true,
        ).apply {
            setOnDismissListener {
                // Going through updateBottomLineColor keeps the alert color after closing when the
                // model is in error state.
                this@DateTimePickerInputView.updateBottomLineColor(false, content)
            }
        }
        dialog.show()
    }

    private fun showMessageOutOfBoundsTime(message: String?) {
        // A null message shows nothing, but the pick is still rejected by the caller's return.
        message?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
    }

    private fun showDatePicker(
        c: Calendar,
        content: ColumnDateTimePicker,
        inputListener: ScreenInputEvent.Listener?,
        year: Int,
        month: Int,
        dayOfMonth: Int,
        onCompleted: ((Calendar) -> Unit)? = null,
    ) {
        // DatePickerDialog takes a 0-based month, so the 1-based seed is decreased by one.
        // pickedMonth is written to Calendar.MONTH as-is because both are 0-based.
        val dialog =
            DatePickerDialog(
                context,
                R.style.DatePickerSpinnerDialog,
                { _, pickedYear: Int, pickedMonth: Int, pickedDay: Int ->
                    c[Calendar.YEAR] = pickedYear
                    c[Calendar.MONTH] = pickedMonth
                    c[Calendar.DAY_OF_MONTH] = pickedDay
                    // For DATE, the time fields are zeroed and the zone is set to UTC before the
                    // instant is read. The fields are therefore computed as midnight UTC of the
                    // picked day, matching the UTC formatter and the UTC seeding.
                    if (content.dateTimeType == ColumnDateTimePicker.Type.DATE) {
                        c[Calendar.HOUR_OF_DAY] = 0
                        c[Calendar.MINUTE] = 0
                        c[Calendar.SECOND] = 0
                        c[Calendar.MILLISECOND] = 0
                        c.timeZone = DateTimeZone.UTC.toTimeZone()
                    }
                    onCompleted?.let {
                        // In the DATETIME chain nothing is stored here. The time dialog stores the
                        // combined value.
                        onCompleted(c)
                    } ?: run {
                        updateContentValue(content, DateTime(c.time.time), inputListener)
                    }
                },
                year,
                month - 1,
                dayOfMonth,
            ).apply {
                // The bounds restrict the selectable days inside the dialog itself, so no
                // out-of-range message is needed here.
                content.minValue?.let { datePicker.minDate = it.millis }
                content.maxValue?.let { datePicker.maxDate = it.millis  }
                setOnDismissListener {
                    // During a DATETIME chain the line keeps its active color when the date dialog
                    // closes, because the time dialog follows and its own dismiss listener resets
                    // the color.
                    if (onCompleted == null) {
                        content.inactiveLineColor?.let {
                            this@DateTimePickerInputView.binding.bottomLine.setBackgroundColor(it.value)
                        }
                    }
                }
                // Cancelling ends any chain, so the color is reset here even when onCompleted is
                // set and the dismiss listener skips it.
                setOnCancelListener {
                    content.inactiveLineColor?.let {
                        this@DateTimePickerInputView.binding.bottomLine.setBackgroundColor(it.value)
                    }
                }
            }
        dialog.show()
    }

    /**
     * Same as the Column date dialog, except the theme and the bounds. CALENDAR selects the
     * calendar theme and any other dateInputStyle selects the spinner theme.
     */
    private fun showDatePicker(
        c: Calendar,
        content: Block.DateTimePicker,
        inputListener: ScreenInputEvent.Listener?,
        year: Int,
        month: Int,
        dayOfMonth: Int,
        onCompleted: ((Calendar) -> Unit)? = null,
    ) {
        val style = if (content.dateInputStyle == Block.DateTimePicker.DateInputStyle.CALENDAR) {
            R.style.DatePickerCalendarDialog
        } else {
            R.style.DatePickerSpinnerDialog
        }
        val dialog = DatePickerDialog(
            context,
            style,
            { _, pickedYear: Int, pickedMonth: Int, pickedDay: Int ->
                c[Calendar.YEAR] = pickedYear
                c[Calendar.MONTH] = pickedMonth
                c[Calendar.DAY_OF_MONTH] = pickedDay
                if (content.dateTimeType == Block.DateTimePicker.Type.DATE) {
                    c[Calendar.HOUR_OF_DAY] = 0
                    c[Calendar.MINUTE] = 0
                    c[Calendar.SECOND] = 0
                    c[Calendar.MILLISECOND] = 0
                    c.timeZone = DateTimeZone.UTC.toTimeZone()
                }
                onCompleted?.let {
                    onCompleted(c)
                } ?: run {
                    updateContentValue(content, DateTime(c.time.time), inputListener)
                }
            },
            year,
            month - 1,
            dayOfMonth,
        ).apply {
            // toLong gives epoch millis, which is the unit minDate and maxDate take.
            content.minValue?.toLong()?.let { datePicker.minDate = it }
            content.maxValue?.toLong()?.let { datePicker.maxDate = it }
            setOnDismissListener {
                if (onCompleted == null) {
                    this@DateTimePickerInputView.updateBottomLineColor(false, content)
                }
            }
            setOnCancelListener {
                this@DateTimePickerInputView.updateBottomLineColor(false, content)
            }
        }
        dialog.show()
    }

    /**
     * Called from the Block setup before updateError, so the message is styled before it can
     * appear.
     */
    private fun setupErrorMessage() {
        binding.errorMessage.typeface = appFont.regular
        binding.errorMessage.setTextColor(ColorReference.alert)
        binding.errorMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
    }

    /**
     * The message is shown only when the model is in error state and has error text. Otherwise it
     * is hidden, which also clears any error shown earlier.
     */
    private fun updateError(content: Block.DateTimePicker) {
        if (content.isInErrorState && content.error != null) {
            binding.errorMessage.text = content.error
            binding.errorMessage.visible()
        } else {
            binding.errorMessage.gone()
        }
    }

    /**
     * There are four outcomes. Focused uses activeLineColor, or alert in error state. Unfocused
     * uses inactiveLineColor, or alertSecondaryPress in error state, so the error state overrides
     * the model's colors.
     */
    private fun updateBottomLineColor(hasFocus: Boolean, content: Block.DateTimePicker) {
        binding.bottomLine.setBackgroundColor(
            if (hasFocus) {
                if (!content.isInErrorState) {
                    content.activeLineColor.value
                } else {
                    ColorReference.alert
                }
            } else {
                if (!content.isInErrorState) {
                    content.inactiveLineColor.value
                } else {
                    ColorReference.alertSecondaryPress
                }
            }
        )
    }
}

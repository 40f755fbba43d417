/*
 * A row that shows a date as text and lets the user change it in the platform date picker. create
 * builds a full-width, padded TextView, and the init block makes a tap call pickDate. setup stores
 * the date and shows it in the locale's medium date format; with no date the text is cleared and
 * the placeholder shows. A picked date is bound through setup before the listener hears of it, so
 * the row already shows the choice.
 */
package se.caldevio.android.kotlin.userdetails.ui.viewholder

import android.app.DatePickerDialog
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * A date field: shows the chosen date (or the placeholder) and opens a date picker on tap.
 */
class DateViewHolder private constructor(
    private val textView: TextView,
    private val listener: Listener
) : RecyclerView.ViewHolder(textView) {

    interface Listener {
        fun onSelectedDate(sender: DateViewHolder, date: Date?)
    }

    /**
     * The date the picker opens on. It is set by setup, which also runs after each pick.
     */
    private var date: Date? = null

    companion object {
        fun create(parent: ViewGroup, listener: Listener): DateViewHolder {
            val textView = TextView(parent.context).apply {
                textSize = 16f
                layoutParams = UserDetailsRows.rowLayoutParams()
                UserDetailsRows.padRow(this)
            }
            return DateViewHolder(textView, listener)
        }
    }

    /**
     * The click listener is set once per holder and reads `date` at click time, so it follows
     * whatever the last setup bound.
     */
    init {
        textView.setOnClickListener { pickDate() }
    }

    fun setup(date: Date?, placeholder: String?) {
        this.date = date
        textView.hint = placeholder
        textView.text = date?.let { DateFormat.getDateInstance(DateFormat.MEDIUM).format(it) }
    }

    /**
     * The picker opens on the chosen date, or today when there is none.
     */
    private fun pickDate() {
        val calendar = Calendar.getInstance()
        date?.let { calendar.time = it }
        DatePickerDialog(
            textView.context,
            { _, year, month, dayOfMonth ->
                val picked = Calendar.getInstance().apply {
                    // clear() drops the time of day, so the Date is midnight of the picked day in
                    // the default time zone. The picker's month is zero-based, as Calendar's is.
                    clear()
                    set(year, month, dayOfMonth)
                }.time
                // Rebinding with the current hint keeps the placeholder while storing and showing
                // the new date, so the next open starts on it.
                setup(picked, textView.hint?.toString())
                listener.onSelectedDate(this, picked)
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }
}

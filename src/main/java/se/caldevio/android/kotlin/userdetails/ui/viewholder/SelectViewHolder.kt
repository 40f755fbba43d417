/*
 * A row for picking one value from a list of option strings. setup stores the options and their
 * display options, and shows the current value by its label. A tap opens a dialog listing every
 * label. A choice updates the text and passes the raw option string, not its label, to the
 * listener. Display options are matched to options by index only.
 */
package se.caldevio.android.kotlin.userdetails.ui.viewholder

import android.app.AlertDialog
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.userdetails.model.DisplayOption

/**
 * A select field: shows the chosen option (or the hint) and offers the options in a list on tap.
 * An option shows as its display option (title and subtitle) when there is one at its index.
 */
class SelectViewHolder private constructor(
    private val textView: TextView,
    private val listener: Listener
) : RecyclerView.ViewHolder(textView) {

    interface Listener {
        fun onSelectedOption(sender: SelectViewHolder, option: String?)
    }

    /**
     * Never null: setup turns a missing list into an empty one, and pickOption then opens no
     * dialog.
     */
    private var options: List<String> = emptyList()
    private var displayOptions: List<DisplayOption>? = null

    companion object {
        fun create(parent: ViewGroup, listener: Listener): SelectViewHolder {
            val textView = TextView(parent.context).apply {
                textSize = 16f
                layoutParams = UserDetailsRows.rowLayoutParams()
                UserDetailsRows.padRow(this)
            }
            return SelectViewHolder(textView, listener)
        }
    }

    init {
        textView.setOnClickListener { pickOption() }
    }

    fun setup(text: String?, hint: String?, options: List<String>?, displayOptions: ArrayList<DisplayOption>?) {
        this.options = options ?: emptyList()
        this.displayOptions = displayOptions
        textView.hint = hint
        // A value that is not among the options (indexOf gives -1) shows as itself. For example,
        // with options ["a", "b"], the text "b" shows as label(1).
        textView.text = text?.let { label(this.options.indexOf(it)) ?: it }
    }

    private fun label(index: Int): String? {
        if (index < 0) return null
        // With no display option at that index, the raw option string is the label. For example,
        // two display options for three options leave the third option shown as it is.
        val display = displayOptions?.getOrNull(index) ?: return options.getOrNull(index)
        // A subtitle is shown on a second line of the same label.
        return if (display.subtitle.isNullOrEmpty()) display.title else "${display.title}\n${display.subtitle}"
    }

    private fun pickOption() {
        if (options.isEmpty()) return
        val labels = options.indices.map { label(it) ?: "" }.toTypedArray()
        AlertDialog.Builder(textView.context)
            .setTitle(textView.hint)
            .setItems(labels) { _, which ->
                val option = options[which]
                // The row shows the new label at once, and the listener gets the option string at
                // the same index.
                textView.text = labels[which]
                listener.onSelectedOption(this, option)
            }
            .show()
    }
}

package se.caldevio.android.kotlin.userdetails.ui.viewholder

import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView

/**
 * A checkbox whose label may end in a link. The field keeps its state as "true" or "false".
 */
class CheckBoxViewHolder private constructor(private val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox) {

    interface Listener {
        fun onCheckboxChanged(sender: CheckBoxViewHolder, isChecked: Boolean)
    }

    companion object {
        fun create(parent: ViewGroup): CheckBoxViewHolder {
            val checkBox = CheckBox(parent.context).apply {
                textSize = 15f
                layoutParams = UserDetailsRows.rowLayoutParams()
                movementMethod = UserDetailsRows.linkMovement
                UserDetailsRows.padRow(this)
            }
            return CheckBoxViewHolder(checkBox)
        }
    }

    fun setup(checked: String?, label: String?, textLink: String?, linkUrl: String?, listener: Listener) {
        // The old listener is removed first, so restoring the state does not report a change.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = checked.toBoolean()
        checkBox.text = UserDetailsRows.labelWithLink(label, textLink, linkUrl)
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            listener.onCheckboxChanged(this, isChecked)
        }
    }
}

package se.caldevio.android.kotlin.userdetails.ui.viewholder

import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.userdetails.model.UserDetailsFormField

/**
 * One choice of a radio group: the field's placeholder, checked when the field is selected. A
 * tap hands the field to the listener, which changes the selection of the whole form.
 */
open class RadioViewHolder protected constructor(
    private val button: CompoundButton,
    private val listener: Listener
) : RecyclerView.ViewHolder(button) {

    interface Listener {
        fun onSelectedField(sender: RadioViewHolder, field: UserDetailsFormField)
    }

    private var field: UserDetailsFormField? = null

    companion object {
        fun create(parent: ViewGroup, listener: Listener): RadioViewHolder =
            RadioViewHolder(styled(RadioButton(parent.context)), listener)

        internal fun <T : CompoundButton> styled(button: T): T = button.apply {
            textSize = 15f
            layoutParams = UserDetailsRows.rowLayoutParams()
            UserDetailsRows.padRow(this)
        }
    }

    init {
        button.setOnClickListener {
            // The form decides the new state; the rebind that follows shows it.
            button.isChecked = field?.selected ?: false
            field?.let { listener.onSelectedField(this, it) }
        }
    }

    fun setup(field: UserDetailsFormField?) {
        this.field = field
        button.text = field?.placeholder
        button.isChecked = field?.selected ?: false
    }
}

package se.caldevio.android.kotlin.userdetails.ui.viewholder

import android.view.ViewGroup
import android.widget.CheckBox

/**
 * A choice of a group where several may be selected: drawn as a checkbox, and a tap on a selected
 * choice deselects it (the form's select decides).
 */
class RadioMultiViewHolder private constructor(button: CheckBox, listener: RadioViewHolder.Listener) : RadioViewHolder(button, listener) {

    companion object {
        fun create(parent: ViewGroup, listener: RadioViewHolder.Listener): RadioMultiViewHolder =
            RadioMultiViewHolder(RadioViewHolder.styled(CheckBox(parent.context)), listener)
    }
}

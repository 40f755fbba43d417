/*
 * Binds an AppLanguage element into the shared choice row; create wires the screen's click
 * listener, and setup refills the text and check state on each bind.
 */
package se.caldevio.android.kotlin.countrypicker.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.countrypicker.model.CountryPickerElement

/**
 * A language row of the selected country: its name, and a check when selected.
 */
internal class CountryPickerLanguageHolder(private val row: CheckedTextView) :
    RecyclerView.ViewHolder(row), CountryPickerElementHolder {

    companion object {
        fun create(parent: ViewGroup, listener: View.OnClickListener) =
            CountryPickerLanguageHolder(choiceRow(parent, listener))
    }

    override fun setup(element: CountryPickerElement) {
        val language = element as? CountryPickerElement.AppLanguage ?: return
        // The tag lets the shared click listener find which language was tapped; other element
        // types return early and leave the row unchanged.
        row.tag = language
        row.text = language.name
        row.isChecked = language.selected
    }
}

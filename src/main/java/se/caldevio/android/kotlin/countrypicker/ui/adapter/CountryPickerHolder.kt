/*
 * Binds an AppCountry element into the shared choice row that choiceRow builds; create wires the
 * screen's click listener once, and setup refills text, check state and flag each time the row is
 * bound.
 */
package se.caldevio.android.kotlin.countrypicker.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.countrypicker.model.Country
import se.caldevio.android.kotlin.countrypicker.model.CountryPickerElement

/**
 * A country row: its flag (when the app has one), its name, and a check when selected.
 */
internal class CountryPickerHolder(private val row: CheckedTextView) :
    RecyclerView.ViewHolder(row), CountryPickerElementHolder {

    companion object {
        fun create(parent: ViewGroup, listener: View.OnClickListener) =
            CountryPickerHolder(choiceRow(parent, listener))
    }

    override fun setup(element: CountryPickerElement) {
        // Any other element type fails the cast and returns early, leaving the row as it was.
        val country = element as? CountryPickerElement.AppCountry ?: return
        // The tag carries the element so the shared click listener can tell which country was
        // tapped.
        row.tag = country
        row.text = country.name
        row.isChecked = country.selected
        // A country with no flag drawable yields id 0, which clears the start drawable, so a
        // recycled row never keeps an earlier flag.
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(
            Country.getFlagResource(row.context, country.code), 0, 0, 0
        )
    }
}

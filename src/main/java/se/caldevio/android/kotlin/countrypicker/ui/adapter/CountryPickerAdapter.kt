/*
 * Shows a fixed list of country picker elements in a RecyclerView by giving each element subtype
 * its own view type and holder. The click listener goes only to the country and language holders,
 * and binding hands the element at each position to a holder that implements
 * CountryPickerElementHolder.
 */
package se.caldevio.android.kotlin.countrypicker.ui.adapter

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import se.caldevio.android.kotlin.countrypicker.model.CountryPickerElement

internal class CountryPickerAdapter(
 private val listener: View.OnClickListener,
 private val elements: List<CountryPickerElement>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The numbers 1 to 3 must match the branches in onCreateViewHolder, where type 3 falls into
     * the else branch and gets an info holder.
     */
    override fun getItemViewType(position: Int) = when (elements[position]) {
        is CountryPickerElement.AppCountry -> 1
        is CountryPickerElement.AppLanguage -> 2
        is CountryPickerElement.Info -> 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        1 -> CountryPickerHolder.create(parent, listener)
        2 -> CountryPickerLanguageHolder.create(parent, listener)
        else -> CountryPickerInfoHolder.create(parent)
    }

    override fun getItemCount(): Int = elements.size

    /**
     * A holder that is not a CountryPickerElementHolder is left unbound instead of failing the
     * cast.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? CountryPickerElementHolder)?.setup(elements[position])
    }
}

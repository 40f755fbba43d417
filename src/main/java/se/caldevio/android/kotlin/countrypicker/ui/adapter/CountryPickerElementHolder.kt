package se.caldevio.android.kotlin.countrypicker.ui.adapter

import se.caldevio.android.kotlin.countrypicker.model.CountryPickerElement

/**
 * A picker row that shows one element; the adapter binds through this.
 */
interface CountryPickerElementHolder {
    fun setup(element: CountryPickerElement)
}

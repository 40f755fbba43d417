/*
 * Holds placeholder text, a navigation value and an enabled flag.
 */
package se.caldevio.android.kotlin.flex.models.flexmap

import se.caldevio.android.kotlin.flex.models.FlexNavigation

data class MapSearch(
    var placeholder: String,
    var navigation: FlexNavigation,
    var enabled: Boolean
)

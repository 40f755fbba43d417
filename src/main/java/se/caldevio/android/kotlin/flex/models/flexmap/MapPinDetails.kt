/*
 * Pairs attributed text with a navigation value; both fields can be reassigned.
 */
package se.caldevio.android.kotlin.flex.models.flexmap

import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.flex.models.FlexNavigation

data class MapPinDetails(
    var attributedText: XMLAttributedText,
    var navigation: FlexNavigation
)

/*
 * Describes a remote image with size and offsets, deriving fractional anchor positions from them.
 */
package se.caldevio.android.kotlin.flex.models.flexmap

import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.Size

data class MapPinIcon(
    val image: RemoteImage,
    val size: Size,
    val xOffset: Double,
    val yOffset: Double
) {
    /**
     * Example: width 40 and xOffset 10 give 10/40 + 0.5 = 0.75.
     */
    val xAnchor: Float
        get() = xOffset.toFloat() / size.width + 0.5f

    val yAnchor: Float
        get() = 1.0f - yOffset.toFloat() / size.height
}

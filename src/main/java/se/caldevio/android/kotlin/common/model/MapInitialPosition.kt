package se.caldevio.android.kotlin.common.model

import se.caldevio.android.kotlin.flex.models.flexmap.MapCoordinates

/**
 * Where a map's camera starts: its centre and its zoom level (Google Maps levels, 1 = world,
 * 15 = streets).
 */
data class MapInitialPosition(
    val coordinates: MapCoordinates,
    val zoom: Float = DEFAULT_ZOOM
) {
    companion object {
        const val DEFAULT_ZOOM = 12f
    }
}

/*
 * Holds a latitude and longitude pair and converts it to a Maps LatLng.
 */
package se.caldevio.android.kotlin.flex.models.flexmap

import com.google.android.gms.maps.model.LatLng

data class MapCoordinates(
    var lat: Double,
    val lng: Double
) {
    fun toLatLng(): LatLng = LatLng(lat, lng)
}

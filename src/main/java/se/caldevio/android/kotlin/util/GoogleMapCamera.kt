package se.caldevio.android.kotlin.util

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import se.caldevio.android.kotlin.common.model.MapInitialPosition
import se.caldevio.android.kotlin.flex.models.flexmap.MapCoordinates

/**
 * Centres the camera on [coordinates], keeping the current zoom.
 */
fun GoogleMap.moveCamera(coordinates: MapCoordinates) {
    moveCamera(CameraUpdateFactory.newLatLng(coordinates.toLatLng()))
}

/**
 * Puts the camera where [position] says: its centre at the position's zoom level.
 */
fun GoogleMap.setupCamera(position: MapInitialPosition) {
    moveCamera(CameraUpdateFactory.newLatLngZoom(position.coordinates.toLatLng(), position.zoom))
}

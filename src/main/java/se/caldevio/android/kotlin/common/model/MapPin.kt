package se.caldevio.android.kotlin.common.model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import se.caldevio.android.kotlin.flex.models.flexmap.MapCoordinates
import se.caldevio.android.kotlin.flex.models.flexmap.MapPinDetails
import se.caldevio.android.kotlin.flex.models.flexmap.MapPinIcon

/**
 * One pin on a map (flex map node, embedded map part, map card item): where it stands, the icon it
 * shows (and the one it shows while selected), and the details panel a tap on it opens.
 * The cluster manager places it by [getPosition]; title and snippet are unused, as pin taps open
 * the details panel instead of an info window.
 */
data class MapPin(
    val id: String = "",
    val coordinates: MapCoordinates,
    val icon: MapPinIcon? = null,
    val selectedIcon: MapPinIcon? = null,
    val details: MapPinDetails? = null
) : ClusterItem {

    override fun getPosition(): LatLng = coordinates.toLatLng()

    override fun getTitle(): String? = null

    override fun getSnippet(): String? = null

    override fun getZIndex(): Float? = null
}

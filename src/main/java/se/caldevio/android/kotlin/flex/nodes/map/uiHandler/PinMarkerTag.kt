package se.caldevio.android.kotlin.flex.nodes.map.uiHandler

import com.google.android.gms.maps.model.BitmapDescriptor
import se.caldevio.android.kotlin.common.model.MapPin

/**
 * What a pin's marker carries as its tag: the pin, and its two icons once they are loaded (null
 * until then, when the marker keeps the map's default icon).
 */
class PinMarkerTag(
    val pin: MapPin,
    var icon: BitmapDescriptor? = null,
    var selectedIcon: BitmapDescriptor? = null
)

package se.caldevio.android.kotlin.flow.steps.practiceselector.model

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem

/**
 * A practice as a marker on the map: placed at its coordinates, its name as the info window's
 * title and its city as the snippet. Only practices with coordinates are put on the map.
 */
class PracticeSelectorClusterItem(val practice: PracticeSelectorPractice) : ClusterItem {

    private val position: LatLng = checkNotNull(practice.coordinates) { "Practice ${practice.code} has no coordinates" }
        .let { LatLng(it.lat, it.lng) }

    override fun getPosition(): LatLng = position

    override fun getTitle(): String = practice.name

    override fun getSnippet(): String? = practice.city

    override fun getZIndex(): Float? = null
}

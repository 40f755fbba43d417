package se.caldevio.android.kotlin.flex.nodes.map.uiHandler

import com.google.android.gms.maps.model.Marker

/**
 * Keeps at most one pin marker selected: the selected one shows its selected icon above the
 * others. Each call returns the marker selected afterwards.
 */
class MarkerClickHandler {

    /**
     * A tap on the selected marker deselects it; a tap on another marker moves the selection there.
     */
    fun onMarkerClick(selectedMarker: Marker?, clickedMarker: Marker?): Marker? {
        selectedMarker?.let { setSelected(it, false) }
        if (clickedMarker == null || clickedMarker == selectedMarker) {
            return null
        }
        setSelected(clickedMarker, true)
        return clickedMarker
    }

    /**
     * A tap beside the markers clears the selection.
     */
    fun onMapClick(selectedMarker: Marker?): Marker? {
        selectedMarker?.let { setSelected(it, false) }
        return null
    }

    private fun setSelected(marker: Marker, selected: Boolean) {
        val tag = marker.tag as? PinMarkerTag
        val icon = if (selected) tag?.selectedIcon ?: tag?.icon else tag?.icon
        icon?.let { marker.setIcon(it) }
        marker.zIndex = if (selected) SELECTED_Z_INDEX else 0f
    }

    companion object {
        const val SELECTED_Z_INDEX = 1f
    }
}

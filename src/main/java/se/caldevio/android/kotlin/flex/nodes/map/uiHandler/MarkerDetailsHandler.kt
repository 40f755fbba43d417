package se.caldevio.android.kotlin.flex.nodes.map.uiHandler

import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.Marker
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.flex.nodes.map.animation.MarkerDetailsAnimation

/**
 * Shows the details of the selected pin in the panel under the map (sliding the location button
 * up with it), and slides the panel away when nothing is selected. A tap on the panel follows the
 * pin's navigation.
 */
class MarkerDetailsHandler(private val animation: MarkerDetailsAnimation) {

    fun onMarkerClicked(
        selectedMarker: Marker?,
        detailsView: TextView,
        locationView: View,
        navigate: (FlexNavigation) -> Unit
    ) {
        val details = (selectedMarker?.tag as? PinMarkerTag)?.pin?.details
        if (details == null) {
            onMapClick(detailsView, locationView)
            return
        }
        detailsView.setXMLAttributedText(details.attributedText)
        detailsView.setOnClickListener { navigate(details.navigation) }
        animation.show(detailsView, locationView)
    }

    fun onMapClick(detailsView: View, locationView: View) {
        if (detailsView.visibility != View.VISIBLE) {
            return
        }
        detailsView.setOnClickListener(null)
        animation.hide(detailsView, locationView)
    }
}

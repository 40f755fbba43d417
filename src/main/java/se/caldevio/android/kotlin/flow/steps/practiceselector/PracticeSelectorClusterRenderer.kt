package se.caldevio.android.kotlin.flow.steps.practiceselector

import android.content.Context
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.flow.steps.practiceselector.model.PracticeSelectorClusterItem

/**
 * Draws the practices of a practice selector map: a practice as a marker with its name and city in
 * its info window, a cluster of practices as a bubble in the brand's primary colour showing how
 * many practices it holds, in the app's bold font.
 */
class PracticeSelectorClusterRenderer(
    context: Context,
    map: GoogleMap,
    appFont: AppFont,
    clusterManager: ClusterManager<PracticeSelectorClusterItem>
) : DefaultClusterRenderer<PracticeSelectorClusterItem>(context, map, clusterManager) {

    private val iconGenerator = IconGenerator(context).apply {
        val textView = TextView(context).apply {
            id = com.google.maps.android.R.id.amu_text
            typeface = appFont.bold
            setTextColor(android.graphics.Color.WHITE)
            val padding = (8 * context.resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }
        setContentView(textView)
        setColor(ColorReference.primary)
    }

    override fun onBeforeClusterItemRendered(item: PracticeSelectorClusterItem, markerOptions: MarkerOptions) {
        markerOptions.title(item.title).snippet(item.snippet)
    }

    override fun onBeforeClusterRendered(cluster: Cluster<PracticeSelectorClusterItem>, markerOptions: MarkerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(cluster.size.toString())))
    }

    override fun onClusterUpdated(cluster: Cluster<PracticeSelectorClusterItem>, marker: Marker) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(cluster.size.toString())))
    }
}

/*
 * Draws flex map pins through the maps-utils clustering: single pins become markers tagged with a
 * PinMarkerTag, and clusters become a bitmap of a text view showing their count. Pin icons load
 * asynchronously through ImageUtil, are scaled from their dp size and kept on the tag. A loaded
 * icon replaces the marker's icon only when it matches the marker's current selection, read from
 * the z-index that MarkerClickHandler sets; later selection changes take their icons from the tag.
 */
package se.caldevio.android.kotlin.flex.nodes.map

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.model.MapPin
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.flex.models.flexmap.MapPinIcon
import se.caldevio.android.kotlin.flex.nodes.map.uiHandler.MarkerClickHandler
import se.caldevio.android.kotlin.flex.nodes.map.uiHandler.PinMarkerTag
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.image.ImageUtil

/**
 * Draws the flex map's pins: each marker carries a [PinMarkerTag] and gets the pin's remote icons
 * once they are loaded; clusters show their count in the app font.
 */
class FlexMapClusterRenderer(
    private val context: Context,
    map: GoogleMap,
    private val appFont: AppFont,
    clusterManager: ClusterManager<MapPin>
) : DefaultClusterRenderer<MapPin>(context, map, clusterManager) {

    /**
     * One text view serves every cluster icon: each getDescriptorForCluster call overwrites its
     * text before rendering it.
     */
    private val clusterText = TextView(context).apply {
        typeface = appFont.semiBold
        gravity = Gravity.CENTER
        setTextColor(ColorReference.text)
        val padding = DpUtil.pxFromDp(context, CLUSTER_PADDING_DP)
        setPadding(padding, padding, padding, padding)
    }

    private val clusterIconGenerator = IconGenerator(context).apply { setContentView(clusterText) }

    /**
     * The marker the pin is drawn with, or null while it is clustered or not yet rendered.
     */
    fun marker(pin: MapPin): Marker? = getMarker(pin)

    override fun onBeforeClusterItemRendered(item: MapPin, markerOptions: MarkerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions)
        // Set before the marker exists, so a custom icon's anchor point sits on the pin's position
        // from the start.
        item.icon?.let { markerOptions.anchor(it.xAnchor, it.yAnchor) }
    }

    override fun onClusterItemRendered(clusterItem: MapPin, marker: Marker) {
        super.onClusterItemRendered(clusterItem, marker)
        // The tag goes on before loading starts, so the load callbacks and MarkerClickHandler
        // share one object; an icon that fails to load leaves its field null and the marker keeps
        // the icon it has.
        val tag = PinMarkerTag(clusterItem)
        marker.tag = tag
        clusterItem.icon?.let { icon ->
            loadIcon(icon) { descriptor ->
                tag.icon = descriptor
                // A plain icon that arrives after the user selected the pin is only stored on the
                // tag, and MarkerClickHandler shows it on deselection.
                if (marker.zIndex != MarkerClickHandler.SELECTED_Z_INDEX) marker.setIcon(descriptor)
            }
        }
        clusterItem.selectedIcon?.let { icon ->
            loadIcon(icon) { descriptor ->
                tag.selectedIcon = descriptor
                // The selected icon is shown only if the marker is selected when it arrives;
                // otherwise it waits on the tag for the next selection.
                if (marker.zIndex == MarkerClickHandler.SELECTED_Z_INDEX) marker.setIcon(descriptor)
            }
        }
    }

    override fun getDescriptorForCluster(cluster: Cluster<MapPin>): BitmapDescriptor {
        // The label comes from the cluster's bucket rather than its exact size, so larger clusters
        // share a label.
        clusterText.text = getClusterText(getBucket(cluster))
        return BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon())
    }

    private fun loadIcon(icon: MapPinIcon, loaded: (BitmapDescriptor) -> Unit) {
        ImageUtil.getImageDrawable(
            context,
            icon.image,
            success = { drawable: Drawable ->
                val width = DpUtil.pxFromDp(context, icon.size.width)
                val height = DpUtil.pxFromDp(context, icon.size.height)
                loaded(BitmapDescriptorFactory.fromBitmap(drawable.toBitmap(width, height)))
            },
            error = { RemoteLog.w(TAG, "Pin icon not loaded: ${it.message}") }
        )
    }

    companion object {
        private const val TAG = "FlexMapClusterRenderer"
        private const val CLUSTER_PADDING_DP = 8
    }
}

package se.caldevio.android.kotlin.screen.ui.viewholder

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.MarkerOptions
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.EmbeddedMapPart
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.image.ImageUtil
import se.caldevio.android.kotlin.util.moveCamera
import se.caldevio.android.kotlin.util.setupCamera
import se.caldevio.android.kotlin.flex.models.flexmap.MapCoordinates

/**
 * Holder of a map inside a screen: the part's pins at its starting position, its action on a tap
 * of the map, and the round button that centres the map on the user.
 */
class ScreenEmbeddedMapViewHolder private constructor(
    private val container: FrameLayout,
    private val mapView: MapView,
    private val button: ImageView
) : RecyclerView.ViewHolder(container) {

    fun setup(part: EmbeddedMapPart, actionListener: ScreenActionViewHolder.Listener?) {
        val context = container.context
        container.layoutParams = container.layoutParams.apply { height = DpUtil.pxFromDp(context, part.height) }
        part.bgColor?.let { container.setBackgroundColor(it.value) }
        mapView.getMapAsync { map ->
            map.clear()
            part.pins.forEach { map.addMarker(MarkerOptions().position(it.position)) }
            part.initialPosition?.let { map.setupCamera(it) }
            map.setOnMapClickListener { part.action?.let { actionListener?.onAction(ActionEvent(mapView, it)) } }
            button.setOnClickListener { centerOnUser { coordinates -> map.moveCamera(coordinates) } }
        }
        setupButton(part)
    }

    private fun setupButton(part: EmbeddedMapPart) {
        val config = part.button
        button.visibility = if (config == null) ViewGroup.GONE else ViewGroup.VISIBLE
        config ?: return
        val context = button.context
        val diameter = DpUtil.pxFromDp(context, config.diameter)
        button.layoutParams = (button.layoutParams as FrameLayout.LayoutParams).apply {
            width = diameter
            height = diameter
        }
        val circle = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(config.backgroundColor.value)
        }
        button.background = RippleDrawable(ColorStateList.valueOf(config.highlightColor.value), circle, null)
        ImageUtil.setImageWithFallback(context, button, config.icon.name, config.icon.url, 0)
    }

    @SuppressLint("MissingPermission")
    private fun centerOnUser(onLocation: (MapCoordinates) -> Unit) {
        val context = container.context
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) return
        LocationServices.getFusedLocationProviderClient(context).lastLocation.addOnSuccessListener { location ->
            location?.let { onLocation(MapCoordinates(it.latitude, it.longitude)) }
        }
    }

    companion object {
        fun create(parent: ViewGroup): ScreenEmbeddedMapViewHolder {
            val context = parent.context
            // Lite mode: a list may hold several maps, which then draw as still images
            val mapView = MapView(context, GoogleMapOptions().liteMode(true)).apply { onCreate(null) }
            val button = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_INSIDE }
            val margin = DpUtil.pxFromDp(context, 16)
            val container = FrameLayout(context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                addView(mapView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                addView(button, FrameLayout.LayoutParams(0, 0, Gravity.BOTTOM or Gravity.END).apply { setMargins(margin, margin, margin, margin) })
            }
            return ScreenEmbeddedMapViewHolder(container, mapView, button)
        }
    }
}

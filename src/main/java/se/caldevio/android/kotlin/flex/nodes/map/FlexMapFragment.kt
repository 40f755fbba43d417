/*
 * Shows a map screen driven by flex data: pins are grouped by a ClusterManager on a Google map, an
 * optional search bar navigates elsewhere, and an optional round button recenters the map on the
 * user's location. onCreateView inflates the layout, sets up search and button, and asks for the
 * map asynchronously. When the map is ready, the callback builds the cluster manager and renderer,
 * wires the click listeners and style, and then places pins and camera. Lifecycle callbacks are
 * passed on to the MapView, and onNewNode replaces the flex data and runs pin, camera and search
 * setup again.
 */
package se.caldevio.android.kotlin.flex.nodes.map

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.ClusterManager
import org.koin.android.ext.android.inject
import se.caldevio.android.R
import se.caldevio.android.databinding.FragmentFlexMapBinding
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.model.MapPin
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.extension.applyBottomNavigationInsetToViewAsMargin
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.flex.FlexFragment
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexMapNode
import se.caldevio.android.kotlin.flex.models.FlexNode
import se.caldevio.android.kotlin.flex.nodes.map.uiHandler.MarkerClickHandler
import se.caldevio.android.kotlin.flex.nodes.map.uiHandler.MarkerDetailsHandler
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.util.moveCamera
import se.caldevio.android.kotlin.util.setupCamera
import se.caldevio.android.kotlin.util.PermissionsManager
import se.caldevio.android.kotlin.util.image.ImageLoader

/**
 * The GoogleMap.CancelableCallback methods at the end of the class are empty, so implementing it
 * adds no behaviour here.
 */
internal class FlexMapFragment : FlexFragment<FlexFragmentData.Map>(), GoogleMap.CancelableCallback {

    private var _binding: FragmentFlexMapBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that window throws
     * a NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * Assigned only inside the getMapAsync callback, so setupPins and anything that touches the
     * cluster manager must wait until the map is ready.
     */
    private lateinit var clusterManager: ClusterManager<MapPin>
    private lateinit var clusterRenderer: FlexMapClusterRenderer
    /**
     * Created in onAttach, so it exists before any view or button setup can use it.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    /**
     * Stays null until the map is ready; every use goes through ?., so camera moves requested
     * earlier are silently dropped.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Null means no marker is selected; each click handler receives the old value and its result
     * replaces it.
     */
    private var selectedMarker: Marker? = null

    private val markerClickHandler: MarkerClickHandler by inject()
    private val markerDetailsHandler: MarkerDetailsHandler by inject()
    private val permissionsManager: PermissionsManager by inject()
    private val imageLoader: ImageLoader by inject()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        FragmentFlexMapBinding.inflate(inflater, container, false).run {
            _binding = this
            val view = root

            // getMapAsync only registers a callback here, and the map work inside it runs later,
            // once the MapView has produced a map.
            setupMap(mapView)
            setupSearch(view)

            mapView.onCreate(savedInstanceState)
            setupButton(view)

            view
        }

    private fun setupSearch(view: View) {
        with(binding.flexMapSearchPlaceholder) {
            typeface = appFont.regular
            setTextColor(ColorReference.textSoft)
        }

        with(flexData.search) {
            val search = this
            // A missing search config and a disabled one are handled the same way: the search bar
            // is hidden and no click listener is set. The placeholder styling above runs in both
            // cases.
            if (search == null) {
                binding.flexMapSearch.gone()
                return
            }
            if (!search.enabled) {
                binding.flexMapSearch.gone()
                return
            }
            binding.flexMapSearchPlaceholder.text = search.placeholder
            binding.flexMapSearch.setOnClickListener { navigate(search.navigation) }
        }
    }

    /**
     * Runs asynchronously: the camera moves only if coarse location is granted and a last known
     * location exists. A null location, meaning none is cached, leaves the map as it was.
     */
    private fun centerMapToCurrentLocation() {
        permissionsManager.requestPermissions(
            activity,
            PermissionsManager.Permission.COARSE_LOCATION
        ) { permissionResult ->
            if (permissionResult == PermissionsManager.PermissionResult.GRANTED) {
                fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                    location?.let {
                        googleMap?.isMyLocationEnabled = true
                        googleMap?.moveCamera(
                            CameraUpdateFactory.newLatLng(
                                LatLng(it.latitude, it.longitude)
                            )
                        )
                    }
                }
            }
        }
    }

    private fun setupMap(mapView: MapView) {
        mapView.getMapAsync { map ->
            googleMap = map

            clusterManager = ClusterManager(context, map)
            clusterRenderer = FlexMapClusterRenderer(requireContext(), map, appFont, clusterManager)

            clusterManager.renderer = clusterRenderer

            map.uiSettings.isMapToolbarEnabled = false
            map.uiSettings.isMyLocationButtonEnabled = false

            binding.markerDetailsContainer.requestApplyInsets()
            binding.markerDetailsContainer.applyBottomNavigationInsetToViewAsMargin()

            // The handler works out the new selection from the previous marker and the renderer's
            // marker for the tapped pin. The details handler then shows or hides the details panel
            // for that selection.
            clusterManager.setOnClusterItemClickListener { pin ->
                selectedMarker = markerClickHandler.onMarkerClick(
                    selectedMarker,
                    clusterRenderer.marker(pin)
                )
                markerDetailsHandler.onMarkerClicked(
                    selectedMarker,
                    binding.markerDetailsContainer,
                    binding.centerToUserLocation
                ) { navigate(it) }

                // The click is consumed only when no marker ends up selected
                selectedMarker == null
            }
            // A tap on a cluster clears the selection the same way a tap on empty map does.
            // Returning false leaves the click unconsumed.
            clusterManager.setOnClusterClickListener {
                selectedMarker = markerClickHandler.onMapClick(selectedMarker)
                markerDetailsHandler.onMapClick(
                    binding.markerDetailsContainer,
                    binding.centerToUserLocation
                )

                false
            }
            // The ClusterManager regroups the pins whenever the camera stops moving, so clusters
            // follow zoom changes.
            map.setOnCameraIdleListener(clusterManager)
            map.setOnMapClickListener {
                selectedMarker = markerClickHandler.onMapClick(selectedMarker)
                markerDetailsHandler.onMapClick(
                    binding.markerDetailsContainer,
                    binding.centerToUserLocation
                )
            }

            map.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(),
                    R.raw.flex_map_style
                )
            )

            // Pins are placed before the camera is set, because with no initial position the
            // camera falls back to the first pin.
            setupPins()
            setupCamera()
        }
    }

    private fun setupCamera() {
        with(flexData.initialPosition) {
            // Both calls run in the same pass. The camera first jumps to the first pin, and if
            // permission is granted and a location is known, the asynchronous location lookup
            // later moves it again to the user. The pin list must not be empty, because first()
            // throws on an empty list.
            if (this == null) {
                centerMapToCurrentLocation()
                googleMap?.moveCamera(flexData.pins.first().coordinates)
            } else {
                googleMap?.setupCamera(this)
            }
        }
    }

    /**
     * With no button config the button is hidden and gets no listener. Otherwise it gets an icon,
     * an oval background sized from the diameter, and a ripple in the highlight colour.
     */
    private fun setupButton(view: View) {
        with(flexData.button) {
            if (this == null) {
                binding.centerToUserLocation.visibility = View.GONE
            } else {
                imageLoader.load(
                    imageView = binding.centerToUserLocationArrow,
                    image = icon,
                    imageSize = iconSize
                )

                val buttonBackground = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    color = ColorStateList.valueOf(backgroundColor.value)
                    // The diameter is in dp and is converted to pixels so that both sides of the
                    // oval match.
                    val circleSize = DpUtil.pxFromDp(view.context, diameter)
                    setSize(circleSize, circleSize)
                }

                // Passing a null mask makes the ripple take its bounds from the oval background
                // rather than from the view's rectangle.
                binding.centerToUserLocation.background = RippleDrawable(
                    ColorStateList.valueOf(highlightColor.value),
                    buttonBackground,
                    null
                )

                binding.centerToUserLocation.setOnClickListener {
                    centerMapToCurrentLocation()
                }

                binding.centerToUserLocation.requestApplyInsets()
                binding.centerToUserLocation.applyBottomNavigationInsetToViewAsMargin()
            }
        }
    }

    /**
     * Clearing first means that a second run from onNewNode replaces the pins instead of adding
     * duplicates. cluster() then regroups the new set.
     */
    fun setupPins() {
        clusterManager.clearItems()
        flexData.pins.forEach { clusterManager.addItem(it) }
        clusterManager.cluster()
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    override fun onStart() {
        super.onStart()
        binding.mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        binding.mapView.onStop()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The MapView is destroyed before the binding is released, since this line itself needs
        // the binding.
        binding.mapView.onDestroy()
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses _binding because state can be saved after onDestroyView, when the binding is
        // already null.
        _binding?.mapView?.onSaveInstanceState(outState)
    }

    override fun onNewNode(node: FlexNode) {
        super.onNewNode(node)
        // Only a FlexMapNode updates the screen, and any other node type is just logged. The map
        // must already be ready here, and search is set up again only while a view exists.
        if (node is FlexMapNode) {
            flexData.pins = node.pins
            flexData.search = node.search
            flexData.initialPosition = node.initialPosition
            flexData.button = node.button

            setupPins()
            setupCamera()
            view?.let { setupSearch(it) }
        } else RemoteLog.e(TAG, "Unwind action targets a node that has a different type")
    }

    override fun onCancel() {
    }

    override fun onFinish() {
    }

    companion object {
        fun create(data: FlexFragmentData.Map): FlexMapFragment = FlexMapFragment().withArgs(data)
    }
}

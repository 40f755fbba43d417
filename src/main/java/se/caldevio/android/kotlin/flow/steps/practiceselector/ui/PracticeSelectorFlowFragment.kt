/*
 * Shows a practice picker as a clustered map and a searchable list, and reports the chosen
 * practice to the flow. Setup happens in onCreateView from the parcelled content, and only when
 * that content is present. The map is hidden until the initial camera animation ends, after which
 * its practices are loaded. Search typing, display-mode taps, cluster taps and row taps each
 * subscribe to a PracticeSelectorManager call on an io thread and handle the results on the main
 * thread. Every handler ignores events whose stepId differs from this fragment's, and state events
 * drive the flow listener.
 */
package se.caldevio.android.kotlin.flow.steps.practiceselector.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import se.caldevio.android.R
import se.caldevio.android.databinding.FragmentPracticeSelectorFlowBinding
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.legacySetXMLAttributedText
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.datasearch.DataSearchItem
import se.caldevio.android.kotlin.flow.steps.datasearch.ui.viewholder.DataSearchViewHolder
import se.caldevio.android.kotlin.flow.steps.practiceselector.DisplayMode
import se.caldevio.android.kotlin.flow.steps.practiceselector.PracticeSelector
import se.caldevio.android.kotlin.flow.steps.practiceselector.PracticeSelectorClusterRenderer
import se.caldevio.android.kotlin.flow.steps.practiceselector.PracticeSelectorDisplayMode
import se.caldevio.android.kotlin.flow.steps.practiceselector.PracticeSelectorInfoWindowAdapter
import se.caldevio.android.kotlin.flow.steps.practiceselector.PracticeSelectorManager
import se.caldevio.android.kotlin.flow.steps.practiceselector.PracticeSelectorMapResult
import se.caldevio.android.kotlin.flow.steps.practiceselector.PracticeSelectorSearchResult
import se.caldevio.android.kotlin.flow.steps.practiceselector.PracticeSelectorState
import se.caldevio.android.kotlin.flow.steps.practiceselector.State
import se.caldevio.android.kotlin.flow.steps.practiceselector.model.PracticeSelectorClusterItem
import se.caldevio.android.kotlin.flow.steps.practiceselector.model.PracticeSelectorContent
import se.caldevio.android.kotlin.flow.steps.practiceselector.model.PracticeSelectorCoordinates
import se.caldevio.android.kotlin.flow.steps.practiceselector.model.PracticeSelectorPractice
import se.caldevio.android.kotlin.flow.steps.practiceselector.model.PracticeSelectorSearchContent
import se.caldevio.android.kotlin.flow.ui.FlowFragment
import se.caldevio.android.kotlin.text.RegexInputFilter
import se.caldevio.android.kotlin.util.KeyboardUtil
import se.caldevio.android.kotlin.view.DialogTitleView
import se.caldevio.android.kotlin.view.adapter.StableIdAdapter

class PracticeSelectorFlowFragment : FlowFragment(), OnMapReadyCallback, View.OnClickListener,
  TextWatcher, View.OnTouchListener,
  ClusterManager.OnClusterItemInfoWindowClickListener<PracticeSelectorClusterItem>,
  ClusterManager.OnClusterClickListener<PracticeSelectorClusterItem>, GoogleMap.CancelableCallback {

  /**
   * The step counts as ready whenever the manager reports no loading for this stepId, and also
   * when there is no stepId at all.
   */
  override val ready: Boolean get() {
    return !isLoading()
  }

  /**
   * Reads the parcel back from the arguments on every access, so it is null when newInstance was
   * not used.
   */
  private val content: PracticeSelectorContent?
    get() = this.arguments?.getParcelable(
      ARG_PARCEL
    )

  /**
   * Set in onCreateView and cleared in onDestroyView; binding throws if it is read outside that
   * span.
   */
  private var _binding: FragmentPracticeSelectorFlowBinding? = null
  private val binding: FragmentPracticeSelectorFlowBinding
    get() = _binding!!

  /**
   * Both stay null until onMapReady runs setupMap, so code that uses them goes through safe calls.
   */
  private var map: GoogleMap? = null
  private var clusterManager: ClusterManager<PracticeSelectorClusterItem>? = null
  /**
   * Created once per fragment instance, so with retainInstance it survives view recreation and is
   * reattached in setupRecyclerView.
   */
  private val adapter = Adapter()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    _binding = FragmentPracticeSelectorFlowBinding.inflate(inflater, container, false)

    val view = binding.root

    // Without content no map, search field, list or button is set up, yet the inflated view is
    // still returned.
    content?.let {
      binding.emptySearchTextViewContainer.strokeColor = ColorReference.secondary

      setupMapView(binding.mapView, savedInstanceState)
      setupSearchField(
        binding.searchField,
        binding.emptySearchTextView,
        it.searchContent
      )
      setupRecyclerView(binding.searchResultRecyclerView, inflater.context)
      setupCantFindPracticeButton(
        binding.cantFindPracticeButton,
        it
      )
      setupDisplayModeButton(binding.displayModeButton)
    }

    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()

    // The MapView must receive each lifecycle call itself; onDestroy is forwarded here together
    // with releasing the adapter and binding.
    binding.mapView.onDestroy()
    binding.searchResultRecyclerView.adapter = null
    _binding = null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Keeps this instance and its fields across configuration changes while the view is rebuilt.
    this.retainInstance = true
  }

  override fun onResume() {
    super.onResume()

    listener?.didResume(this)

    binding.mapView?.onResume()

    stepId?.let {
      compositeDisposable.add(
        PracticeSelectorManager.get().ready(it, binding.mapView.alpha == 1.0f)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
            { practiceSelectorEvent ->
              when (practiceSelectorEvent) {
                is PracticeSelectorDisplayMode -> {
                  onPracticeSelectorDisplayMode(practiceSelectorEvent)
                }
                is PracticeSelectorState -> {
                  onPracticeSelectorState(practiceSelectorEvent)
                }
              }
            },
            {
              RemoteLog.e(TAG, it.message, it)
            }
          )
      )
    }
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
    // Clearing the text fires afterTextChanged with an empty query, which stays under the minimum
    // length, so no search starts and updateEmptyText runs; onTextChanged returns early on empty
    // text.
    binding.searchField.text.clear()
  }

  override fun onDetach() {
    super.onDetach()

    listener = null
  }

  override fun onLowMemory() {
    super.onLowMemory()

    binding.mapView.onLowMemory()
  }

  // Called when the initial camera animation has finished; loads the practices shown on the map.
  override fun onFinish() {
    // Loading needs both a stepId and a map resource; without either the map stays transparent.
    val stepId = this.stepId ?: return
    val mapResource = content?.mapContent?.resource ?: return

    compositeDisposable.add(
      PracticeSelectorManager.get().loadMapData(mapResource, stepId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          {
            when (it) {
              is PracticeSelectorMapResult -> {
                onPracticeSelectorMapResult(it)
              }
              is PracticeSelectorState -> {
                onPracticeSelectorState(it)
              }
            }
          },
          { RemoteLog.e(TAG, it.message, it) }
        )
    )
  }

  /**
   * An interrupted initial animation ends here instead of in onFinish, so the map data is loaded
   * from here as well.
   */
  override fun onCancel() {
    onFinish()
  }

  override fun onClusterClick(cluster: Cluster<PracticeSelectorClusterItem>?): Boolean {
    if (cluster == null) {
      return false
    }

    // Small clusters are listed in a popup, larger ones are zoomed into.
    when {
      // A cluster of 1 to 3 items opens the list popup; a cluster of 5 at zoom 12, for example,
      // animates over 500 ms to zoom 13 around its centre.
      cluster.size in 1..3 -> {
        showPracticeClusterListPopup(cluster.items)
      }
      else -> {
        map?.animateCamera(
          CameraUpdateFactory.newLatLngZoom(
            cluster.position,
            map!!.cameraPosition.zoom + 1
          ), 500, null
        )
      }
    }

    // Returning true marks the click as handled, so the cluster manager does not run its default
    // behaviour.
    return true
  }

  override fun onClusterItemInfoWindowClick(clusterItem: PracticeSelectorClusterItem?) {
    // Tapping a marker's info window selects that practice directly, with the same endpoint and
    // stepId checks as a list row.
    val stepId = this.stepId ?: return
    val selectedEndpoint =
      this.content?.practiceSelectedEndpoint ?: return
    val selectedPractice = clusterItem?.practice ?: return

    selectPractice(selectedEndpoint, selectedPractice, stepId)
  }

  override fun onMapReady(googleMap: GoogleMap) {
    setupMap(googleMap)
  }

  override fun afterTextChanged(editable: Editable?) {
    // No search and no empty-text update happen without a stepId.
    stepId ?: return

    val minimumCharacters = content?.searchContent?.minimumCharacters ?: return
    val searchField = binding.searchField.text.toString()

    // With a minimum of 3, typing "ab" starts no search, while "abc" sends "abc" to the search
    // resource.
    if (searchField.length >= minimumCharacters) {
      compositeDisposable.add(
        PracticeSelectorManager.get().search(
          content?.searchContent?.resource ?: return,
          searchField,
          stepId ?: return
        ).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(
            {
              when (it) {
                is PracticeSelectorSearchResult -> {
                  onPracticeSelectorSearchResult(it)
                }
                is PracticeSelectorState -> {
                  onPracticeSelectorState(it)
                }
              }
            },
            { RemoteLog.e(TAG, it.message, it) }
          )
      )
    }

    // Runs after the search is started, so the empty message reflects the current query length.
    updateEmptyText()
  }

  override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

  override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
    // Only non-empty text reports search-field focus to the manager, which may answer with a
    // display-mode change.
    if (text != null && text.isEmpty()) return

    val stepId = this.stepId ?: return

    compositeDisposable.add(
      PracticeSelectorManager.get().searchFieldFocus(stepId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          {
            when (it) {
              is PracticeSelectorDisplayMode -> {
                onPracticeSelectorDisplayMode(it)
              }
            }
          },
          { RemoteLog.e(TAG, it.message, it) }
        )
    )
  }

  override fun onClick(view: View?) {
    // Both values are required before any branch runs, so without an endpoint even the
    // display-mode button does nothing.
    val selectedEndpoint =
      this.content?.practiceSelectedEndpoint ?: return
    val stepId = this.stepId ?: return

    when (view) {
      binding.cantFindPracticeButton -> {
        // A null practice is sent when the user says their practice cannot be found.
        selectPractice(selectedEndpoint, null, stepId)
      }
      binding.displayModeButton -> {
        compositeDisposable.add(
          PracticeSelectorManager.get().displayModeButtonClicked(stepId)
            .subscribeOn(Schedulers.io())
            .observeOn(
              AndroidSchedulers.mainThread()
            )
            .subscribe(
              {
                if (it is PracticeSelectorDisplayMode) {
                  onPracticeSelectorDisplayMode(it)
                }
              },
              { RemoteLog.e(TAG, it.message, it) }
            )
        )
      }
      else -> {
        // Search result rows carry their practice as the view tag.
        when (val tag = view?.tag) {
          is PracticeSelectorPractice -> {
            // The tag is set in Adapter.onBindViewHolder.
            selectPractice(
              selectedEndpoint,
              tag,
              stepId
            )
          }
          else -> {
          }
        }
      }
    }
  }

  override fun onTouch(view: View?, event: MotionEvent?): Boolean {
    KeyboardUtil.hideKeyboard(activity)
    // Returning false lets the list still handle the touch, so scrolling works while the keyboard
    // is dismissed.
    return false
  }

  /**
   * Finishes the step at once, without waiting for a selection state from the manager.
   */
  override fun performPrimaryAction() {
    listener?.didFinish(this)
  }

  override fun isLoading(): Boolean {
    return stepId?.let { PracticeSelectorManager.get().isLoading(it) } ?: false
  }

  private fun updateEmptyText() {
    val minimumCharacters = content?.searchContent?.minimumCharacters ?: return

    // With a minimum of 3 and "ab" typed in list mode, the empty message is shown and old results
    // are cleared; in map mode the list is hidden, so the message is hidden too.
    if (binding.searchField.text.length < minimumCharacters &&
      binding.searchResultRecyclerView.isVisible
    ) {
      binding.emptySearchTextViewContainer.isVisible = true
      adapter.list = emptyList()
    } else {
      binding.emptySearchTextViewContainer.isGone = true
    }
  }

  private fun setupCantFindPracticeButton(
    button: Button,
    content: PracticeSelectorContent
  ) {
    // The fragment's onClick tells this button apart by comparing the view with
    // binding.cantFindPracticeButton.
    button.setOnClickListener(this)
    button.typeface = appFont.bold
    button.setTextColor(resources.getColor(R.color.primary))
    button.text = content.cantFindPracticeText
  }

  private fun setupDisplayModeButton(button: Button) {
    button.setOnClickListener(this)
    button.setTextColor(resources.getColor(R.color.primary))
    button.typeface = appFont.bold
  }

  private fun setupMapView(mapView: MapView, savedInstanceState: Bundle?) {
    mapView.onCreate(savedInstanceState)
    // The map starts fully transparent and becomes visible only when map results arrive.
    mapView.alpha = 0f
    // setupMap runs later through onMapReady, once the map is available.
    mapView.getMapAsync(this)
  }

  private fun setupRecyclerView(recyclerView: RecyclerView, context: Context) {
    recyclerView.layoutManager = LinearLayoutManager(context)
    recyclerView.adapter = adapter
    // Touches on the result list hide the keyboard through onTouch.
    recyclerView.setOnTouchListener(this)
  }

  private fun setupSearchField(
    searchFieldEditText: EditText,
    emptySearchTextView: TextView,
    searchContent: PracticeSelectorSearchContent
  ) {
    emptySearchTextView.legacySetXMLAttributedText(searchContent.emptyText)
    // The fragment handles both focus reporting and searching through its TextWatcher methods.
    searchFieldEditText.addTextChangedListener(this)
    searchFieldEditText.typeface = appFont.regular
    searchFieldEditText.hint = searchContent.placeholderText
    // The length filter caps input at maximumCharacters, and the regex filter screens each edit.
    searchFieldEditText.filters = arrayOf(
      InputFilter.LengthFilter(searchContent.maximumCharacters),
      RegexInputFilter(searchContent.regex)
    )
  }

  private fun setupMap(googleMap: GoogleMap) {
    val content = this.content ?: return
    val context = context ?: return

    map = googleMap
    // Cluster clicks are routed here, so onClusterClick decides between the popup and zooming in.
    clusterManager = ClusterManager<PracticeSelectorClusterItem>(context, map).apply {
      setOnClusterClickListener(this@PracticeSelectorFlowFragment)
    }
    clusterManager?.setOnClusterItemInfoWindowClickListener(this)
    clusterManager?.markerCollection?.setInfoWindowAdapter(
      PracticeSelectorInfoWindowAdapter(context)
    )
    clusterManager?.renderer = PracticeSelectorClusterRenderer(
      context, map!!, appFont, clusterManager!!
    )
    // The map's click, info-window and camera-idle callbacks are handed to the cluster manager,
    // which reclusters when the camera stops and forwards item info-window clicks to this
    // fragment.
    map?.setOnInfoWindowClickListener(clusterManager)
    map?.setInfoWindowAdapter(clusterManager!!.markerManager)
    map?.setOnCameraIdleListener(clusterManager)
    map?.setOnMarkerClickListener(clusterManager)

    map?.uiSettings?.isCompassEnabled = false
    map?.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style))

    val initialLatLngBounds =
      initialLatLngBounds(
        content.mapContent.initialCoordinates,
        content.mapContent.initialCoordinateDelta
      )

    // Waiting for the map to load before animating lets newLatLngBounds size the view; passing
    // this as the callback makes onFinish or onCancel load the practices afterwards.
    map?.setOnMapLoadedCallback {
      map?.animateCamera(
        CameraUpdateFactory.newLatLngBounds(initialLatLngBounds, 0),
        this
      )
    }
  }

  private fun onPracticeSelectorMapResult(event: PracticeSelectorMapResult) {
    // Events meant for another step are dropped, as in the other event handlers.
    if (event.stepId != stepId) return

    // Results are added to the items already held before reclustering.
    clusterManager?.addItems(event.practices.map { PracticeSelectorClusterItem(it) })
    clusterManager?.cluster()

    // Setting alpha to 1 also flips the flag that onResume sends to the manager.
    binding.mapView.alpha = 1f
  }

  private fun onPracticeSelectorSearchResult(event: PracticeSelectorSearchResult) {
    if (event.stepId != stepId) return

    // The adapter setter refreshes the list.
    adapter.list = event.practices
  }

  private fun onPracticeSelectorDisplayMode(event: PracticeSelectorDisplayMode) {
    if (event.stepId != stepId) return

    when (event.displayMode) {
      // The button text always names the other mode: in map mode it offers the list, and in list
      // mode it offers the map.
      DisplayMode.MAP -> {
        binding.searchResultRecyclerView.isGone = true
        binding.emptySearchTextViewContainer.isGone = true
        binding.mapView.isVisible = true
        binding.displayModeButton.text = content?.showAsListText
      }
      DisplayMode.LIST -> {
        binding.searchResultRecyclerView.isVisible = true
        binding.mapView.isGone = true
        binding.displayModeButton.text = content?.showAsMapText

        // In list mode the empty message depends on the current query length.
        updateEmptyText()
      }
    }
  }

  private fun onPracticeSelectorState(event: PracticeSelectorState) {
    if (event.stepId != stepId) return

    when (event.state) {
      // LOADING, IDLE and ERROR ask the listener to refresh, which rereads ready through
      // isLoading; DONE finishes the step.
      State.LOADING -> {
        listener?.didUpdate(this)
      }
      State.IDLE -> {
        listener?.didUpdate(this)
      }
      State.DONE -> {
        listener?.didFinish(this)
      }
      State.ERROR -> {
        listener?.didUpdate(this)
        showNoConnectionErrorDialog()
      }
    }
  }

  private fun showPracticeClusterListPopup(clusterItems: Collection<PracticeSelectorClusterItem>) {
    val context = this.context ?: return
    // Uses step?.id for the step, rather than the stepId property read elsewhere.
    val stepId = this.step?.id ?: return
    val selectedEndpoint =
      this.content?.practiceSelectedEndpoint ?: return

    val practices = clusterItems.map { it.practice }
    // Titles are built in the same order as the practices, so a row index maps straight back to
    // its practice.
    val practicesTitles = practices.map { it.name }

    val adapter =
      PracticeClusterListAdapter(
        context,
        practicesTitles
      )

    val listView = ListView(activity)
    val dialogTitleView = DialogTitleView(context).apply {
      this.setup(language.getString("practice_selector_android.cluster_list.title"))
    }
    val dialog = AlertDialog.Builder(context)
      .setCustomTitle(dialogTitleView)
      .setView(listView)
      .create()

    listView.setOnItemClickListener { _, _, i, _ ->
      val practiceSelectorPractice = practices.getOrNull(i) ?: return@setOnItemClickListener

      // Selection happens before the dialog is dismissed, and the selection result arrives through
      // onPracticeSelectorState.
      this.selectPractice(selectedEndpoint, practiceSelectorPractice, stepId)

      dialog.dismiss()
    }
    listView.adapter = adapter
    listView.divider = null

    dialog.show()
  }

  private fun selectPractice(
    selectedEndpoint: String,
    selectedPractice: PracticeSelectorPractice?,
    stepId: String
  ) {
    // Only state events from the selection are handled, so a DONE state finishes the step through
    // the listener.
    compositeDisposable.add(
      PracticeSelectorManager.get().selectPractice(
        selectedEndpoint,
        selectedPractice,
        stepId
      )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
          {
            when (it) {
              is PracticeSelectorState -> {
                onPracticeSelectorState(it)
              }
            }
          },
          { RemoteLog.e(TAG, it.message, it) }
        )
    )
  }

  private fun initialLatLngBounds(
    initialCoordinates: PracticeSelectorCoordinates,
    initialCoordinateDelta: Double
  ): LatLngBounds {
    // The bounds are a square centred on the initial point: lat 10, lng 20 and delta 2 give a
    // southwest corner at (9, 19) and a northeast corner at (11, 21).
    return LatLngBounds(
      LatLng(
        initialCoordinates.lat - initialCoordinateDelta / 2,
        initialCoordinates.lng - initialCoordinateDelta / 2
      ),
      LatLng(
        initialCoordinates.lat + initialCoordinateDelta / 2,
        initialCoordinates.lng + initialCoordinateDelta / 2
      )
    )
  }

  inner class Adapter : StableIdAdapter<RecyclerView.ViewHolder>() {

    /**
     * Any new list rebinds every row through notifyDataSetChanged.
     */
    var list: List<PracticeSelectorPractice> = emptyList()
      set(value) {
        field = value
        notifyDataSetChanged()
      }

    /**
     * Ids follow the position rather than the practice, so the same row keeps its id when the list
     * changes.
     */
    override fun getStringId(position: Int) = position.toString()
    /**
     * There is only one row type, so every row is created as a DataSearchViewHolder.
     */
    override fun getItemViewType(position: Int) = 1
    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return DataSearchViewHolder.create(parent)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
      when (viewHolder) {
        is DataSearchViewHolder -> {
          val practiceSelectorPractice = list[position]
          val dataSearchItem =
            DataSearchItem(
              practiceSelectorPractice.code,
              practiceSelectorPractice.name,
              practiceSelectorPractice.city
            )

          viewHolder.setup(dataSearchItem, this@PracticeSelectorFlowFragment)
          // onClick reads this tag to find the practice for the tapped row.
          viewHolder.itemView.tag = practiceSelectorPractice
        }
      }
    }
  }

  /**
   * Builds the cluster popup rows from the title-only row layout, filling the title view with each
   * practice name.
   */
  inner class PracticeClusterListAdapter(
    context: Context,
    practicesTitles: List<String>
  ) : ArrayAdapter<String>(
    context,
    R.layout.view_practice_information_row,
    R.id.textViewTitle,
    practicesTitles
  ) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
      return super.getView(position, convertView, parent).apply {
        // The font is applied on every call, so recycled rows keep it as well.
        this.findViewById<TextView>(R.id.textViewTitle).typeface = appFont.regular
      }
    }
  }

  companion object {
    private const val ARG_PARCEL = "parcel"

    /**
     * The step goes under the key "step" and the content under ARG_PARCEL, where the content
     * getter reads it back.
     */
    fun newInstance(
      step: FlowStep,
      parcel: PracticeSelectorContent
    ): PracticeSelectorFlowFragment {
      return PracticeSelectorFlowFragment().apply {
        arguments = Bundle().apply {
          putParcelable(
            "step",
            step
          )

          putParcelable(ARG_PARCEL, parcel)
        }
      }
    }
  }
}

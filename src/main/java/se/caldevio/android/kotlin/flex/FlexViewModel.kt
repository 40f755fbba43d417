/*
 * Runs a server-defined flow. `loadConfig` fetches a start config, keeps its progress map and
 * top-right button, and passes its navigation to `handleNavigation`. `handleNavigation` dispatches
 * on the navigation kind: it emits fragment data for nodes and overlays, emits navigation events,
 * or makes a follow-up HTTP call whose response comes back into `handleNavigation`. The current
 * memory is mirrored into `flexContext`, which all three HTTP calls here receive. Loading and
 * error states go to the inherited `_uiState`, and action-bar and progress commands go to
 * `flexUIAction`.
 */
package se.caldevio.android.kotlin.flex

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.common.ui.BaseViewModel
import se.caldevio.android.kotlin.common.ui.UIState
import se.caldevio.android.kotlin.flex.models.FlexAsyncMessagingNode
import se.caldevio.android.kotlin.flex.models.FlexFlowNode
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexMapNode
import se.caldevio.android.kotlin.flex.models.FlexMeetingRoomNode
import se.caldevio.android.kotlin.flex.models.FlexMemory
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.flex.models.FlexNode
import se.caldevio.android.kotlin.flex.models.FlexOverlay
import se.caldevio.android.kotlin.flex.models.FlexPaymentNode
import se.caldevio.android.kotlin.flex.models.FlexProgressMap
import se.caldevio.android.kotlin.flex.models.FlexScheduleNode
import se.caldevio.android.kotlin.flex.models.FlexScreenNode
import se.caldevio.android.kotlin.flex.models.FlexStartConfig
import se.caldevio.android.kotlin.flex.models.FlexSurveyNode
import se.caldevio.android.kotlin.flex.models.FlexTopRightButton
import se.caldevio.android.kotlin.screen.ActionViewModel
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.utils.SingleLiveEvent

open class FlexViewModel : BaseViewModel() {
    private val _fragmentData = SingleLiveEvent<FlexFragmentData>()
    /**
     * Plain `MutableLiveData` keeps its last value, so an observer that resubscribes gets the
     * latest action-bar or progress command again.
     */
    protected val _flexUIAction = MutableLiveData<FlexUIState>()
    private val _navigationAction = SingleLiveEvent<NavigationAction>()
    private val _action = SingleLiveEvent<Action>()

    /**
     * Only `loadConfig` assigns this. While it is null, `handleNodeInternalProgress` emits nothing
     * and `updateProgress` emits a null progress.
     */
    protected var progressMap: FlexProgressMap? = null
    /**
     * Backing storage only. Write through `currentMemory` so that `flexContext` stays in step.
     */
    private var currentMemoryValue: FlexMemory? = null
    var topRightButton: FlexTopRightButton? = null

    /**
     * Passed to every `execute` call in this class, so its `memory` is what requests see.
     */
    val flexContext = FlexContext()

    /** Set by [loadConfig]; a recreated activity then keeps the graph it shows. */
    var configLoaded = false
        private set

    val fragmentData: LiveData<FlexFragmentData> get() = _fragmentData
    val flexUIAction: LiveData<FlexUIState> get() = _flexUIAction
    val navigationAction: LiveData<NavigationAction> get() = _navigationAction
    val action: LiveData<Action> get() = _action

    /**
     * The setter updates `flexContext.memory` before the backing field. Assigning
     * `currentMemoryValue` directly would leave HTTP calls using the old memory.
     */
    protected var currentMemory: FlexMemory?
        get() = currentMemoryValue
        set(value) {
            flexContext.memory = value
            currentMemoryValue = value
        }

   /**
    * Open so subclasses can replace the plain back event.
    */
   open fun navigateBack() {
        _navigationAction.value = NavigationAction.GoBack
    }

    /**
     * `configLoaded` turns true before the request, so it stays true even if the call fails. On
     * success, `progressMap` is stored before navigation runs, so the first forward node's
     * `updateProgress` can find its segment. `topRightButton` is assigned only afterwards.
     */
    fun loadConfig(configCall: FlexHttpCall) {
        configLoaded = true
        configCall.execute(this, FlexStartConfig::class.java, flexContext, success = {
            _uiState.value = UIState.Idle
            progressMap = it.progressMap
            handleNavigation(it.navigation)
            topRightButton = it.topRightButton
        }, error = {
            _uiState.value = toUIError(it)
        })
    }

    /**
     * Maps a node's internal fraction into its segment's range. For a segment from 0.2 to 0.6 with
     * progress 0.5, it emits 0.2 + 0.5 × 0.4 = 0.4. When several segments share the id, the last
     * one wins. With no match, nothing is emitted.
     */
    fun handleNodeInternalProgress(id: String, progress: Double) {
        val segment = progressMap?.segments?.findLast { it.nodeId == id }
        if (segment != null) {
            _flexUIAction.value = FlexUIState.Progress(segment.from + (progress * (segment.to - segment.from)))
        }
    }

    /**
     * Each branch either emits something synchronously or, for `Reference`, starts an HTTP call.
     */
    fun handleNavigation(navigation: FlexNavigation) {
        when(navigation) {
            is FlexNavigation.Forward -> navigateForward(navigation)
            is FlexNavigation.Finish -> _navigationAction.value = NavigationAction.Finish(
                navigation.relaunch,
                navigation.urlToOpen
            )
            is FlexNavigation.Reference -> handleReference(
                navigation.call,
                navigation.destinationMemory
            )
            is FlexNavigation.Overlay -> showOverlay(navigation.overlay)
            is FlexNavigation.Unwind -> _navigationAction.value = NavigationAction.Unwind(
                navigation.destinationId,
                navigation.destinationMemory,
                navigation.destinationScreenAction,
                navigation.destinationUpdate
            )
            is FlexNavigation.Modal -> _navigationAction.value = NavigationAction.Modal(navigation, currentMemory)
        }
        // Tracking happens after dispatch. For a `Reference`, that is before its HTTP response has
        // arrived.
        navigation.snowplowEvent?.let { SnowplowTracker.get().track(it) }
    }

    /**
     * Maps each enum value to one action-bar back command. `DEFAULT` becomes `ResetActionBarBack`.
     */
    fun setActionBarBackBehaviour(bevahiour: ActionBarBackBehaviour) {
        when(bevahiour) {
            ActionBarBackBehaviour.SHOW -> _flexUIAction.value = FlexUIState.ShowActionBarBack
            ActionBarBackBehaviour.HIDE -> _flexUIAction.value = FlexUIState.HideActionBarBack
            ActionBarBackBehaviour.DEFAULT -> _flexUIAction.value = FlexUIState.ResetActionBarBack
        }
    }

    fun setActionBarTitle(value: String?) {
        _flexUIAction.value = FlexUIState.ActionBarTitle(value)
    }

    fun redrawActionBar() {
        _flexUIAction.value = FlexUIState.RedrawActionBar
    }

    fun showActionBar() {
        _flexUIAction.value  = FlexUIState.ShowActionBar
    }

    fun hideActionBar() {
        _flexUIAction.value = FlexUIState.HideActionBar
    }

    fun showLoading() {
        _uiState.value = UIState.Loading
    }

    fun hideLoading() {
        _uiState.value = UIState.Idle
    }

    /**
     * Uses the matching segment's start. Unlike `handleNodeInternalProgress`, it still emits when
     * no segment matches, sending `Progress(null)`.
     */
    fun updateProgress(nodeId: String) {
        _flexUIAction.value = FlexUIState.Progress(progressMap?.segments?.findLast { it.nodeId == nodeId }?.from)
    }

    fun updateToolbar() {
        _flexUIAction.value = FlexUIState.UpdateToolbar
    }

    /**
     * On success, loading is cleared first and then any completion action is emitted. A response
     * without one just returns to idle.
     */
    fun handleActionHttpCall(call: FlexHttpCall) {
        showLoading()
        call.execute(this, ActionViewModel.HttpCallResponse::class.java, flexContext, success = {
            hideLoading()
            it.completionAction?.let { action -> _action.value = action }
        }, error = {
            _uiState.value = toUIError(it)
        })
    }

    /**
     * Goes through the `currentMemory` setter, so later requests carry this memory.
     */
    fun injectMemory(memory: FlexMemory) { currentMemory = memory }

    /**
     * Destination memory is applied before the call so the request carries it. A null value keeps
     * the current memory. The response is handled as a new navigation before the state returns to
     * idle.
     */
    private fun handleReference(call: FlexHttpCall, destinationMemory: FlexMemory?) {
        _uiState.value = UIState.Loading
        destinationMemory?.let { currentMemory = it }
        call.execute(this, FlexNavigation::class.java, flexContext, success = {
            handleNavigation(it)
            _uiState.value = UIState.Idle
        }, error = {
            _uiState.value = toUIError(it)
        })
    }

    /**
     * Progress is updated before the fragment data goes out.
     */
    protected open fun navigateForward(navigation: FlexNavigation.Forward) {
        updateProgress(navigation.node.id)
        _fragmentData.value = getFragmentData(navigation.node)
    }

    /**
     * Memory rules: a node's own memory replaces the current memory. Otherwise the existing memory
     * gets the node id written in place. If no memory exists, a new one is created with that id.
     * The node id is therefore always set on the memory `flexContext` holds.
     */
    fun getFragmentData(node: FlexNode): FlexFragmentData {
        node.memory?.let { currentMemory = it }
        currentMemory?.apply {
            nodeId = node.id
        } ?: run {
            currentMemory = FlexMemory().apply {
                nodeId = node.id
            }
        }

        // This `when` is an expression over `FlexNode` types, so every new node subtype needs a
        // branch here.
        return when(node) {
            is FlexScreenNode -> FlexFragmentData.Screen(node)
            is FlexSurveyNode -> FlexFragmentData.Survey(node)
            is FlexFlowNode -> FlexFragmentData.Flow(node)
            is FlexPaymentNode -> FlexFragmentData.Payment(node)
            is FlexScheduleNode -> FlexFragmentData.Schedule(node)
            is FlexMeetingRoomNode -> FlexFragmentData.MeetingRoom(node)
            is FlexAsyncMessagingNode -> FlexFragmentData.AsyncMessaging(node)
            is FlexMapNode -> FlexFragmentData.Map(node)
        }
    }

    /**
     * Overlays reuse the fragment-data channel, so observers tell them apart from nodes by the
     * `FlexFragmentData` subtype.
     */
    private fun showOverlay(overlay: FlexOverlay) {
        _fragmentData.value = when(overlay) {
            is FlexOverlay.Splash -> FlexFragmentData.Splash(
                (overlay.autoDismissTime * 1000).toLong(),
                overlay.title,
                overlay.subtitle,
                overlay.image,
                overlay.completionNavigation)
            is FlexOverlay.Alert-> FlexFragmentData.Alert(
                overlay.title,
                overlay.message,
                overlay.actions
            )
            is FlexOverlay.Search -> FlexFragmentData.Search(
                overlay.call,
                overlay.placeholder
            )
            is FlexOverlay.BankIdSigning -> FlexFragmentData.BankIdSigning(overlay.startCall)
        }
        // Tracked after the overlay data has been emitted.
        overlay.snowplowEvent?.let { SnowplowTracker.get().track(it) }
    }
}

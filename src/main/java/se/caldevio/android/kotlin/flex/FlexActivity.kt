/*
 * Hosts a multi-step flow of node screens driven by FlexViewModel, which gets its config from the
 * JSON "VIEW_PARAMS" intent extra. onCreate wires four LiveData streams (UI actions, loading and
 * error state, fragment data, navigation actions) to toolbar updates, fragment transactions,
 * dialogs and finish or relaunch handling. Pushed nodes go onto the fragment back stack with their
 * node id as both back-stack name and tag; back presses and unwinds pop to that name and hand
 * stored memory to the view model or the fragment. Modal flows run in FlexModalActivity, and their
 * results come back through onActivityResult as an unwind or a finish. The single top-right menu
 * item mirrors the current fragment's button or screen action and is refreshed through
 * invalidateOptionsMenu.
 */
package se.caldevio.android.kotlin.flex

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.transition.Fade
import android.transition.TransitionInflater
import android.transition.TransitionSet
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MenuItemCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ViewModelProvider

import se.caldevio.android.R
import se.caldevio.android.databinding.ActivityFlexBinding
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.HeartBeatActivity
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.common.ui.BaseFragment
import se.caldevio.android.kotlin.common.ui.EdgeToEdgeListener
import se.caldevio.android.kotlin.common.ui.ToolbarListener
import se.caldevio.android.kotlin.common.ui.TouchListener
import se.caldevio.android.kotlin.common.ui.UIState
import se.caldevio.android.kotlin.common.utils.peekBackStack
import se.caldevio.android.kotlin.common.utils.peekTopOfBackStack
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.style.PrimaryProgressBar
import se.caldevio.android.kotlin.dynamicbranding.style.base.applyCustomStyle
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.flex.modal.FlexModalActivity
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexMemory
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.flex.models.FlexTopRightButton
import se.caldevio.android.kotlin.flex.nodes.asyncmessaging.FlexAsyncMessagingFragment
import se.caldevio.android.kotlin.flex.nodes.bankidsigning.BankIdSigningFragment
import se.caldevio.android.kotlin.flex.nodes.flow.FlexFlowFragment
import se.caldevio.android.kotlin.flex.nodes.map.FlexMapFragment
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.FlexMeetingRoomFragment
import se.caldevio.android.kotlin.flex.nodes.payment.FlexPaymentFragment
import se.caldevio.android.kotlin.flex.nodes.schedule.FlexScheduleFragment
import se.caldevio.android.kotlin.flex.nodes.search.FlexSearchFragment
import se.caldevio.android.kotlin.flex.nodes.splash.FlexSplashDialogFragment
import se.caldevio.android.helpers.LogHelper
import se.caldevio.android.kotlin.meeting.poller.MeetingPoller
import se.caldevio.android.kotlin.screen.model.action.BackAction
import se.caldevio.android.kotlin.screen.model.action.DismissAction
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment
import se.caldevio.android.kotlin.survey.SurveyFragment
import se.caldevio.android.kotlin.util.mediumTitle
import se.caldevio.android.kotlin.util.URLScheme
import se.caldevio.android.kotlin.util.image.ImageUtil

/**
 * Open so subclasses can override initViewModel, redrawActionBar, handleUnwind, onUnwindNotFound
 * and startModal. The listener interfaces let splash dialogs report completion and let fragments
 * query or change the toolbar and edge-to-edge layout.
 */
open class FlexActivity :
    HeartBeatActivity(),
    FlexSplashDialogFragment.Listener,
    ToolbarListener,
    EdgeToEdgeListener {

    /**
     * Assigned in initViewModel, which onCreate calls before anything else. A subclass overriding
     * initViewModel must assign it, because every observer set up in onCreate reads it.
     */
    lateinit var viewModel: FlexViewModel
    protected lateinit var binding: ActivityFlexBinding

    /**
     * Gson parses the "VIEW_PARAMS" extra into this in initViewModel; configCall is passed to
     * FlexViewModel.loadConfig.
     */
    data class Args(
        val configCall: FlexHttpCall,
    )

    companion object {
        /**
         * Result code set by finishNavigation. onActivityResult checks it for any request code, so
         * an activity that receives it finishes in turn, and a finish spreads back through a chain
         * of these activities.
         */
        const val NAVIGATION_FINISH = 21321
    }

    /**
     * Kept so updateProgress can cancel a running animation before starting the next one, which
     * always starts from the bar's current progress.
     */
    private var progressBarAnimator: ObjectAnimator? = null

    /**
     * The alert currently shown by showAlert. Its dismiss listener sets it to null, the dialog
     * button handlers dismiss it when an action has no navigation, and onDestroy dismisses it.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Delays overlay changes by 100 ms. showLoading, hideLoading and onPause all remove pending
     * callbacks first, so only the latest request can take effect.
     */
    private var loadingHandler = Handler()

    /**
     * ViewModelProvider(this) returns the same FlexViewModel across configuration changes, which
     * is what lets configLoaded tell a rotation apart from a fresh start.
     */
    open fun initViewModel() {
        viewModel = ViewModelProvider(this)[FlexViewModel::class.java]
        // Without "VIEW_PARAMS" no config is loaded, and the view model's observers receive
        // nothing from this call. A recreated activity gets the view model that has loaded it already.
        val configParams = intent.getStringExtra("VIEW_PARAMS")?.let { GsonInstance.default.fromJson(it, Args::class.java) }

        configParams?.let {
            // On a first start configLoaded is false and the config call is made. When a surviving
            // view model already has it, nothing is reloaded and keptGraph tells onCreate to keep
            // the restored fragments.
            if (viewModel.configLoaded) keptGraph = true else viewModel.loadConfig(configParams.configCall)
        }
    }

    /** Set by [initViewModel] when the view model that survived a recreation holds the graph. */
    private var keptGraph = false

    /**
     * initViewModel runs before super.onCreate, so keptGraph is already decided when the restored
     * state is checked further down.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initViewModel()

        super.onCreate(savedInstanceState)

        binding = ActivityFlexBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The binding must be inflated and set as content before this styling and before any
        // observer below touches views.
        binding.topProgressBar.applyCustomStyle(PrimaryProgressBar)

        // This will clear the back stack and make sure that animations are not
        // executed when recreating the activity.
        savedInstanceState?.takeUnless { keptGraph }?.let {
            // Only on recreation with a new view model. Fragments restored by super.onCreate are
            // popped, and the flow is rebuilt from the view model. Where the view model kept the
            // graph (a rotation), the restored fragments, their back stack and its memory stay.
            clearBackStack()
        }

        // Each FlexUIState maps to one toolbar or progress change. UpdateToolbar reapplies the
        // displayed fragment's toolbar data with FORWARD, so back-arrow visibility comes from the
        // top of the back stack.
        viewModel.flexUIAction.observe(this) { flexUIState ->
            when (flexUIState) {
                is FlexUIState.Progress -> updateProgress(flexUIState.value)
                is FlexUIState.ActionBarTitle -> binding.toolbar.mediumTitle(flexUIState.value)
                is FlexUIState.ShowActionBarBack -> setToolbarBackVisibility(true)
                is FlexUIState.HideActionBarBack -> setToolbarBackVisibility(false)
                is FlexUIState.ResetActionBarBack -> setupToolbarBackButton(NavigationDirection.BACKWARD)
                is FlexUIState.ShowActionBar -> showActionBar()
                is FlexUIState.HideActionBar -> hideActionBar()
                is FlexUIState.RedrawActionBar -> redrawActionBar()
                is FlexUIState.UpdateToolbar -> {
                    val lastFragment = getCurrentlyDisplayedFragmentOrNull()
                    lastFragment?.let { fragment ->
                        setupToolbar(
                            fragment.flexData.visibleToolbar,
                            fragment.flexData.toolbarTitle,
                            NavigationDirection.FORWARD,
                        )
                    }
                }
            }
        }

        // Idle and Loading only schedule the overlay change 100 ms ahead. Error uses the state's
        // button text, or the localized "cancel" when it has none.
        viewModel.uiState.observe(this) { flexUIState ->
            when (flexUIState) {
                is UIState.Idle -> hideLoading()
                is UIState.Loading -> showLoading()
                is UIState.Error -> {
                    val retryLabel = flexUIState.buttonText ?: language.getString("cancel")
                    val errorTitle = flexUIState.title
                    val errorMessage = flexUIState.message
                    displayError(errorTitle, errorMessage, retryLabel)
                }
            }
        }

        // createFragmentFromData returns a fragment for eight node types, and insert pushes it;
        // let then yields Unit, so the elvis branch never runs. For Splash, Search, Alert and
        // BankIdSigning it returns null, so the when handles them. The other eight cases are
        // listed only to keep the expression exhaustive and are not reached.
        viewModel.fragmentData.observe(this) {
            createFragmentFromData(it)?.let { flexFragment ->
                insert(flexFragment)
            } ?: when (it) {
                is FlexFragmentData.Splash -> showSplash(it)
                is FlexFragmentData.Search -> showSearch(FlexSearchFragment.create(it))
                is FlexFragmentData.Alert -> showAlert(it)
                is FlexFragmentData.BankIdSigning -> showBankidOverlay(it)
                is FlexFragmentData.Flow,
                is FlexFragmentData.Payment,
                is FlexFragmentData.MeetingRoom,
                is FlexFragmentData.AsyncMessaging,
                is FlexFragmentData.Map,
                is FlexFragmentData.Schedule,
                is FlexFragmentData.Screen,
                is FlexFragmentData.Survey,
                -> Unit
            }
        }

        // GoBack goes through onBackPressed, so the displayed fragment's own back handling still
        // gets first say.
        viewModel.navigationAction.observe(this) {
            when (it) {
                is NavigationAction.Finish -> handleFinish(it)
                is NavigationAction.Unwind -> handleUnwind(data = it)
                is NavigationAction.Modal -> startModal(it.data, it.memory)
                is NavigationAction.GoBack -> onBackPressed()
            }
        }

        // The indeterminate loading spinner takes the branded primary colour and a localized
        // accessibility label.
        binding.progressBar.indeterminateTintList = ColorStateList.valueOf(ColorReference.primary)
        binding.progressBar.contentDescription = language.getString("loading")
        setSupportActionBar(binding.toolbar)

        adjustEdgeToEdge()
    }

    /**
     * Supplies the edge-to-edge top view; onTransparentToolbarNeeded also reads its visibility.
     */
    override val topView get() = binding.edgeToEdgeTopView

    override fun hasBottomNavigation(): Boolean = binding.bottomNavigation.isVisible

    /**
     * Pending overlay changes are dropped here, so a delayed show or hide queued before the pause
     * never runs; the overlay keeps whatever visibility it had.
     */
    override fun onPause() {
        super.onPause()
        loadingHandler.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        alertDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * The menu holds the top-right item; its visibility, title and icon are set in
     * onPrepareOptionsMenu, not here.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.flex, menu)
        return true
    }

    /**
     * The home id is the up arrow enabled by setToolbarBackVisibility and is treated like a system
     * back press. Other ids go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_flex_top_right_button -> {
                onTopRightButtonClick()
                return true
            }
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The fragment's onBackPressed returns true to consume the press. Otherwise handleBackPressed
     * decides between popping and leaving. With an empty back stack the activity finishes
     * directly.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            // Ensure that the fragment handles back pressed.
            val fragment = getCurrentlyDisplayedFragmentOrNull()
            if (fragment != null && fragment.onBackPressed()) {
                return
            }
            handleBackPressed()
        } else {
            finish()
        }
    }

    /**
     * A ScreenFragment with a topRightAction takes precedence and ends here. Otherwise the
     * fragment's flexData.topRightButton is used, falling back to the view model's topRightButton
     * when the fragment has none or no fragment is shown.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val fragment = getCurrentlyDisplayedFragmentOrNull()
        if (setScreenTopRightAction(fragment, menu)) {
            return super.onPrepareOptionsMenu(menu)
        }

        val flexTopRightButton = fragment?.flexData?.topRightButton ?: viewModel.topRightButton
        setTopRightButton(flexTopRightButton, menu)

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * A null button hides the item and clears its icon and title. Otherwise the title is always
     * set, and the icon is loaded asynchronously, so the item may briefly show only the title.
     */
    protected fun setTopRightButton(
        flexTopRightButton: FlexTopRightButton?,
        menu: Menu,
    ) {
        val actionButton = menu.findItem(R.id.menu_flex_top_right_button)
        actionButton.isVisible = flexTopRightButton != null

        if (flexTopRightButton == null) {
            actionButton.icon = null
            actionButton.title = null
            return
        }

        actionButton.title = flexTopRightButton.title

        val remoteImage = flexTopRightButton.image
        // On load failure a warning is logged and the cross icon is used instead, so an image
        // button never ends up without an icon.
        if (remoteImage != null) {
            ImageUtil.getImageDrawable(
                this,
                remoteImage,
                success = {
                    val wrappedDrawable = DrawableCompat.wrap(it)
                    val tintColor = remoteImage.tintColor
                    if (tintColor != null) {
                        // The wrapped drawable is tinted, not the loaded one, so the tint stays on
                        // this copy; without a tintColor the image keeps its own colours.
                        wrappedDrawable.setTint(tintColor.value)
                    }
                    actionButton.icon = wrappedDrawable
                },
                error = {
                    RemoteLog.w(
                        "FlexActivity",
                        it.message ?: "Icon not found in TopRightButton",
                    )
                    actionButton.setIcon(R.drawable.icon32_cross)
                },
            )
        } else {
            // A button with no image shows its title only; the cleared icon stops an earlier
            // node's image from staying on the item.
            actionButton.icon = null
        }
    }

    /**
     * invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, which rebuilds
     * the top-right item from the current fragment.
     */
    protected open fun redrawActionBar() {
        this.invalidateOptionsMenu()
    }

    /**
     * The destination is found by its node id, the same string insert uses as tag and back-stack
     * name. Memory is tagged with that id and handed over before the pop. popBackStackImmediate
     * with flags 0 removes every entry above the named one, leaving the destination on top. The
     * completion action and node update run after it is visible again, and progress and toolbar
     * follow last.
     */
    protected open fun handleUnwind(data: NavigationAction.Unwind) {
        val fragment = supportFragmentManager.findFragmentByTag(data.destinationId)
        if (fragment != null) {
            val flexFragment = fragment as FlexFragment<*>
            data.destinationMemory?.let {
                it.nodeId = data.destinationId
                flexFragment.onNewMemory(it)
            }
            supportFragmentManager.popBackStackImmediate(data.destinationId, 0)
            data.destinationAction?.let {
                flexFragment.handleUnwindCompletionAction(it)
            }
            data.destinationUpdate?.let {
                flexFragment.onNewNode(it.node)
            }

            viewModel.updateProgress(flexFragment.flexData.id)
            viewModel.updateToolbar()
        } else {
            onUnwindNotFound(data)
        }
    }

    /**
     * The default only logs remotely; the back stack and screen stay unchanged.
     */
    protected open fun onUnwindNotFound(data: NavigationAction.Unwind) {
        RemoteLog.e("FlexActivity", "Couldn't find fragment with id: ${data.destinationId} to unwind to")
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // 44241 is the request code startModal uses. An UNWIND result carries the Unwind as JSON
        // under "unwind_data", and it is applied here as if it came from this activity's view
        // model. A missing extra does nothing.
        super.onActivityResult(requestCode, resultCode, data)
        // Result of a modal flow started by startModal that asks to unwind
        if (requestCode == 44241 && resultCode == FlexModalActivity.UNWIND) {
            data?.getStringExtra("unwind_data")?.let {
                val unwindActions = GsonInstance.default.fromJson(it, NavigationAction.Unwind::class.java)
                handleUnwind(unwindActions)
            }
        } else if (resultCode == NAVIGATION_FINISH) {
            finishNavigation()
        }
    }

    /**
     * There are three exclusive cases. With relaunch true and urlToOpen "x", "x" is saved as
     * pending and relaunch gets clearPreviousDeeplinks false. With relaunch true and no URL, it
     * gets true. Without relaunch, a URL is handled in place, and otherwise the meeting poller
     * starts and the flow finishes.
     */
    private fun handleFinish(flexNodeNavigation: NavigationAction.Finish) {
        if (flexNodeNavigation.relaunch) {
            // The URL is stored as a pending scheme, to be picked up after the relaunch. Earlier
            // pending links are cleared only when there is no URL to open.
            if (!flexNodeNavigation.urlToOpen.isNullOrBlank()) {
                URLScheme.get().savePendingScheme(flexNodeNavigation.urlToOpen)
            }
            AppManager.get()
                .relaunch(
                    clearPreviousDeeplinks = flexNodeNavigation.urlToOpen.isNullOrBlank(),
                )
        } else if (!flexNodeNavigation.urlToOpen.isNullOrBlank()) {
            // Launching URL scheme
            URLScheme.get()
                .handleUrl(
                    flexNodeNavigation.urlToOpen,
                    this,
                    finishPrevious = false,
                )
                .subscribe {
                    // The URL could not be handled, so the app is relaunched instead of staying on
                    // this screen.
                    if (!it) {
                        AppManager.get().relaunch()
                    }
                }
        } else {
            // The poller is started just before the result is set and the activity finishes.
            MeetingPoller.get().start()
            finishNavigation()
        }
    }

    private fun finishNavigation() {
        // The result code is set before finish so the starting activity receives it in
        // onActivityResult.
        setResult(NAVIGATION_FINISH)
        finish()
    }

    /**
     * The modal gets its arguments under the same "VIEW_PARAMS" extra name that initViewModel
     * reads. Its answer comes back in onActivityResult under request code 44241.
     */
    protected open fun startModal(
        modal: FlexNavigation.Modal,
        memory: FlexMemory?,
    ) {
        val args = FlexModalActivity.Args(
            modal,
            memory,
        )
        val intent = Intent(this, FlexModalActivity::class.java)
        intent.putExtra("VIEW_PARAMS", GsonInstance.default.toJson(args))
        startActivityForResult(intent, 44241)
    }

    /**
     * Returns a fresh fragment for the eight types shown as pages on the back stack. It returns
     * null for Splash, Search, Alert and BankIdSigning, which the fragmentData observer shows as
     * dialogs or overlays instead.
     */
    protected fun createFragmentFromData(fragmentData: FlexFragmentData): FlexFragment<*>? {
        when (fragmentData) {
            is FlexFragmentData.Payment -> {
                return FlexPaymentFragment.create(fragmentData)
            }

            is FlexFragmentData.MeetingRoom -> {
                return FlexMeetingRoomFragment.create(fragmentData)
            }

            is FlexFragmentData.AsyncMessaging -> {
                return FlexAsyncMessagingFragment.create(fragmentData)
            }

            is FlexFragmentData.Screen -> {
                return ScreenFragment.create(fragmentData)
            }

            is FlexFragmentData.Survey -> {
                return SurveyFragment.create(fragmentData)
            }

            is FlexFragmentData.Schedule -> {
                return FlexScheduleFragment.create(fragmentData)
            }

            is FlexFragmentData.Flow -> {
                return FlexFlowFragment.create(fragmentData)
            }

            is FlexFragmentData.Map -> {
                return FlexMapFragment.create(fragmentData)
            }

            is FlexFragmentData.Splash,
            is FlexFragmentData.Search,
            is FlexFragmentData.Alert,
            is FlexFragmentData.BankIdSigning -> Unit
        }

        return null
    }

    /**
     * The content description is always set to "cancel", even when no ScreenFragment is shown. It
     * returns true only for a ScreenFragment with a topRightAction. A ScreenFragment without one
     * hides the item but returns false, and setTopRightButton then sets visibility again from
     * flexData.
     */
    private fun setScreenTopRightAction(
        fragment: FlexFragment<*>?,
        menu: Menu,
    ): Boolean {
        val actionButton = menu.findItem(R.id.menu_flex_top_right_button)
        MenuItemCompat.setContentDescription(actionButton, language.getString("cancel"))

        if (fragment != null && fragment is ScreenFragment) {
            actionButton.isVisible = fragment.topRightAction != null
            fragment.topRightAction?.let {
                // Non-blank text wins and removes any icon. Otherwise the title is cleared and the
                // icon loads asynchronously, falling back to the cross icon on error.
                if (!it.text.isNullOrBlank()) {
                    actionButton.title = it.text
                    actionButton.icon = null
                } else {
                    actionButton.title = null

                    ImageUtil.getImageDrawable(
                        context = this,
                        fragment.topRightAction?.remoteImage,
                        success = { drawable -> actionButton.icon = drawable },
                        error = {
                            actionButton.setIcon(R.drawable.icon32_cross)
                            RemoteLog.w(
                                "FlexActivity",
                                it.message ?: "Icon not found in Screen TopRightButton",
                            )
                        },
                    )
                }

                return true
            }
        }

        return false
    }

    /**
     * Only ACTION_DOWN is checked, and only when the displayed fragment is not a TouchListener.
     * The raw screen coordinates match the global visible rect, so a tap at any point outside the
     * focused EditText's on-screen bounds counts as outside. The event is always passed on to
     * super.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Hide the keyboard when a touch outside EditText occurs
        // Note that we don't want to do this if a fragment handles touch events
        if (getCurrentlyDisplayedFragmentOrNull() !is TouchListener && event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v != null && v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }

        return super.dispatchTouchEvent(event)
    }

    /**
     * For a revisitable fragment from peekBackStack, its memory goes to the view model, and the
     * stack is popped to its tag so it ends on top. The toolbar is then rebuilt with BACKWARD. A
     * non-revisitable fragment, or none, moves to handleBackForNonRevisitable.
     */
    private fun handleBackPressed() {
        val topOfStack = supportFragmentManager.peekBackStack() as? FlexFragment<*>
        if (topOfStack?.flexData?.revisitable == true) {
            val memory = topOfStack.flexData.memory
            val nodeId = topOfStack.tag
            memory?.let {
                viewModel.injectMemory(memory)
            }
            supportFragmentManager.popBackStackImmediate(nodeId, 0)
            setupToolbar(
                visible = topOfStack.flexData.visibleToolbar,
                title = topOfStack.flexData.toolbarTitle,
                direction = NavigationDirection.BACKWARD,
            )

            // Only update the progress here if the fragment didn't request it itself
            if (!topOfStack.requestProgress()) {
                viewModel.updateProgress(topOfStack.flexData.id)
            }
        } else {
            handleBackForNonRevisitable()
        }
    }

    /**
     * Back only reuses a ScreenFragment action when it is a DismissAction or BackAction, and only
     * reuses top-right navigation when it is FlexNavigation.Finish. A ScreenFragment with any
     * other action falls through to those checks and then to finish.
     */
    private fun handleBackForNonRevisitable() {
        val currentFragment = getCurrentlyDisplayedFragmentOrNull()
        if (currentFragment is ScreenFragment) {
            currentFragment.topRightAction?.action?.let { action ->
                if (action is DismissAction || action is BackAction) {
                    currentFragment.handleAction(action)
                    return
                }
            }
        }

        val navigation = currentFragment?.flexData?.topRightButton?.navigation
        if (navigation != null && navigation is FlexNavigation.Finish) {
            viewModel.handleNavigation(navigation)
            return
        }

        finish()
    }

    /**
     * Unlike back handling, any ScreenFragment action and any navigation type is accepted here.
     * With neither, the activity finishes.
     */
    private fun onTopRightButtonClick() {
        val currentFragment = getCurrentlyDisplayedFragmentOrNull()
        if (currentFragment is ScreenFragment) {
            currentFragment.topRightAction?.action?.let { action ->
                currentFragment.handleAction(action)
                return
            }
        }
        currentFragment?.flexData?.topRightButton?.navigation?.let {
            viewModel.handleNavigation(it)
            return
        }

        finish()
    }

    /**
     * The four animators are given in enter, exit, popEnter, popExit order and are used both for
     * this push and when it is popped later.
     */
    private fun insert(fragment: FlexFragment<*>) {
        val fragmentAnimations = FragmentAnimations(
            R.animator.slide_in_left,
            R.animator.slide_out_left,
            R.animator.slide_out_right,
            R.animator.slide_in_right,
        )

        // Warn if the node id equals the one on top of the back stack
        if (fragment.flexData.id == (supportFragmentManager.peekTopOfBackStack() as? FlexFragment<*>)?.tag) {
            RemoteLog.w(
                "FlexActivity",
                "Node id ${fragment.flexData.id} is used multiple times. Each node must have a different id.",
            )
        }

        // The node id serves as both back-stack name and tag, which handleUnwind and
        // handleBackPressed rely on to find it again. commitAllowingStateLoss still commits after
        // state has been saved, and the transaction runs later, not during this call.
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                fragmentAnimations.enter,
                fragmentAnimations.exit,
                fragmentAnimations.popEnter,
                fragmentAnimations.popExit,
            )
            .addToBackStack(fragment.flexData.id)
            .setReorderingAllowed(true)
            .replace(
                R.id.fragmentContent,
                fragment,
                fragment.flexData.id,
            )
            .commitAllowingStateLoss()

        setupToolbar(
            fragment.flexData.visibleToolbar,
            fragment.flexData.toolbarTitle,
            NavigationDirection.FORWARD,
        )
    }

    /**
     * Pushed under the fixed tag and name "flex_search", without custom animations. When the
     * current view has a view tagged "search_bar", that view becomes a shared element named by
     * searchTransitionName. The new content fades in over 250 ms after a 50 ms delay, a move
     * transition carries the bar in, and a fade carries it back.
     */
    private fun showSearch(searchFragment: FlexSearchFragment) {
        val answerData = supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragmentContent,
                searchFragment,
                "flex_search",
            )
            .addToBackStack("flex_search")

        getCurrentlyDisplayedFragmentOrNull()?.let {
            it.view?.findViewWithTag<View>("search_bar")?.let { searchBar ->
                val inConfirmButtonTransform =
                    TransitionSet().addTransition(
                        TransitionInflater.from(
                            this,
                        ).inflateTransition(android.R.transition.move),
                    )
                val inContentTransform = Fade().apply {
                    duration = 250L
                    startDelay = 50L
                }

                searchFragment.enterTransition = inContentTransform
                searchFragment.sharedElementEnterTransition = inConfirmButtonTransform

                val outConfirmButtonTransform =
                    TransitionSet().addTransition(
                        TransitionInflater.from(
                            this,
                        ).inflateTransition(android.R.transition.fade),
                    )

                searchFragment.sharedElementReturnTransition = outConfirmButtonTransform

                answerData.addSharedElement(
                    searchBar,
                    getString(R.string.searchTransitionName),
                )
            }
        }

        // Without a "search_bar" view the transaction is a plain replace with no transitions.
        answerData.commitAllowingStateLoss()
    }

    /**
     * Added on top of the current page instead of replacing it, and not put on the back stack.
     * Back-stack pops therefore do not remove it.
     */
    private fun showBankidOverlay(data: FlexFragmentData.BankIdSigning) {
        val bankidFragment = BankIdSigningFragment.create(data)
        supportFragmentManager.beginTransaction()
            .add(
                R.id.fragmentContent,
                bankidFragment,
                "bankid_signing",
            )
            .commit()
    }

    /**
     * When hidden, the title and back arrow are left untouched, so they keep the previous node's
     * values until the toolbar is shown again.
     */
    protected fun setupToolbar(
        visible: Boolean,
        title: String?,
        direction: NavigationDirection,
    ) {
        if (visible) {
            supportActionBar?.show()
            binding.toolbar.mediumTitle(title)
            setupToolbarBackButton(direction)
        } else {
            supportActionBar?.hide()
        }
    }

    /**
     * FORWARD reads the fragment from peekTopOfBackStack, and every other direction reads the one
     * from peekBackStack. The arrow shows only when that fragment is revisitable; no fragment
     * means no arrow.
     */
    private fun setupToolbarBackButton(direction: NavigationDirection) {
        val fragment = when (direction) {
            NavigationDirection.FORWARD -> supportFragmentManager.peekTopOfBackStack() as? FlexFragment<*>
            else -> supportFragmentManager.peekBackStack() as? FlexFragment<*>
        }
        val visible = fragment?.flexData?.revisitable ?: false
        setToolbarBackVisibility(visible)
    }

    /**
     * Both flags are switched together so the home icon and the up affordance always appear and
     * disappear as one.
     */
    protected fun setToolbarBackVisibility(visible: Boolean) {
        supportActionBar?.setDisplayShowHomeEnabled(visible)
        supportActionBar?.setDisplayHomeAsUpEnabled(visible)
    }

    private fun showActionBar() {
        supportActionBar?.show()
    }

    private fun hideActionBar() {
        supportActionBar?.hide()
    }

    /**
     * With three or more actions the alert becomes a plain list of buttons; with one or two it
     * shows title, message and buttons. Zero actions yield null, so nothing is shown.
     */
    private fun showAlert(alertData: FlexFragmentData.Alert) {
        this.alertDialog = when {
            alertData.action.size > 2 -> createDialogButtonsOnly(alertData)
            else -> createDialogWithMessage(alertData)
        }
        this.alertDialog?.setOnDismissListener { this.alertDialog = null }
        this.alertDialog?.show()
    }

    private fun showSplash(data: FlexFragmentData.Splash) {
        FlexSplashDialogFragment.show(supportFragmentManager, data)
    }

    /**
     * The dialog is dismissed before the splash's completion navigation, if any, goes to the view
     * model; with none, the flow simply stays where it is.
     */
    override fun didFinish(dialog: Dialog?, data: FlexFragmentData.Splash) {
        dialog?.dismiss()
        data.completionNavigation?.let {
            viewModel.handleNavigation(it)
        }
    }

    /**
     * action[0] becomes the positive button, and action[1] the negative button only when there are
     * exactly two actions. An action without navigation just dismisses the dialog.
     */
    private fun createDialogWithMessage(data: FlexFragmentData.Alert): AlertDialog? {
        if (data.action.isEmpty()) {
            LogHelper.d("FlexActivity", "Tried to instantiate a FlexAlert with no action, doing nothing")
            return null
        }

        val dialog = AlertDialog.Builder(this)
            .setTitle(data.title)
            .setMessage(data.message)
            .setPositiveButton(data.action[0].title) { _, _ ->
                val postivieAction = data.action[0].navigation
                if (postivieAction != null) {
                    viewModel.handleNavigation(postivieAction)
                } else {
                    alertDialog?.dismiss()
                }
            }

        if (data.action.size == 2) {
            dialog.setNegativeButton(data.action[1].title) { _, _ ->
                val negativeAction = data.action[1].navigation
                if (negativeAction != null) {
                    viewModel.handleNavigation(negativeAction)
                } else {
                    alertDialog?.dismiss()
                }
            }
        }

        return dialog.create()
    }

    /**
     * The dialog has no message; the list index maps straight to action[which]. For example,
     * tapping the third row runs action[2].navigation.
     */
    private fun createDialogButtonsOnly(data: FlexFragmentData.Alert): AlertDialog {
        val dialog = AlertDialog.Builder(this)
            .setTitle(data.title)
            .setItems(data.action.map { it.title }.toTypedArray()) { _, which ->
                val navigation = data.action[which].navigation
                if (navigation != null) {
                    viewModel.handleNavigation(navigation)
                } else {
                    alertDialog?.dismiss()
                }
            }
            .create()

        return dialog
    }

    /**
     * The overlay appears only after 100 ms. If hideLoading follows within that time, the pending
     * show is removed and the overlay never appears.
     */
    override fun showLoading() {
        loadingHandler.removeCallbacksAndMessages(null)
        loadingHandler.postDelayed(
            {
                binding.loadingOverlay.visible()
            },
            100L,
        )
    }

    /**
     * Hiding is also delayed 100 ms, and a showLoading inside that window cancels the hide.
     */
    override fun hideLoading() {
        loadingHandler.removeCallbacksAndMessages(null)
        loadingHandler.postDelayed(
            {
                binding.loadingOverlay.gone()
            },
            100L,
        )
    }

    override fun isToolbarVisible(): Boolean {
        return supportActionBar?.isShowing ?: false
    }

    /**
     * The top progress bar is reattached under the edge-to-edge view when that view is visible,
     * otherwise to the parent's top. resetToolbar undoes this.
     */
    override fun onTransparentToolbarNeeded() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.flexContainer)
        if (binding.edgeToEdgeTopView.isVisible) {
            constraintSet.connect(
                binding.topProgressBar.id,
                ConstraintSet.TOP,
                binding.edgeToEdgeTopView.id,
                ConstraintSet.BOTTOM,
            )
        } else {
            constraintSet.connect(
                binding.topProgressBar.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
            )
        }
        constraintSet.applyTo(binding.flexContainer)
    }

    /**
     * Puts the progress bar back under the toolbar, the anchor onTransparentToolbarNeeded
     * replaces.
     */
    override fun resetToolbar() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.flexContainer)
        constraintSet.connect(
            binding.topProgressBar.id,
            ConstraintSet.TOP,
            binding.toolbar.id,
            ConstraintSet.BOTTOM,
        )
        constraintSet.applyTo(binding.flexContainer)
    }

    /**
     * A null value leaves the bar unchanged. Otherwise the fraction is scaled by max, for example
     * max 100 and 0.35 giving 35. The bar animates from its current value over
     * flex_transition_time. The bar is made visible here but is never hidden again in this class.
     */
    private fun updateProgress(progress: Double?) {
        progress?.let {
            binding.topProgressBar.visibility = View.VISIBLE

            val newProgress: Int = (binding.topProgressBar.max * progress).toInt()

            progressBarAnimator?.cancel()
            progressBarAnimator = ObjectAnimator.ofInt(
                binding.topProgressBar,
                "progress",
                binding.topProgressBar.progress,
                newProgress,
            ).apply {
                duration = resources.getInteger(R.integer.flex_transition_time).toLong()
                interpolator = FastOutSlowInInterpolator()
                start()
            }
        }
    }

    /**
     * Reads the fragment currently in the content container and returns it only when it is a
     * FlexFragment.
     */
    protected fun getCurrentlyDisplayedFragmentOrNull(): FlexFragment<*>? {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContent)
        return if (fragment is FlexFragment<*>) fragment else null
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry. Because the pop is immediate,
     * animations are already finished when the flag is turned back on.
     */
    protected fun clearBackStack() {
        // Set animationsDisabled to true to disable animations when the back
        // stack is cleared.
        BaseFragment.animationsDisabled = true
        supportFragmentManager.popBackStackImmediate(
            null,
            FragmentManager.POP_BACK_STACK_INCLUSIVE,
        )
        BaseFragment.animationsDisabled = false
    }

    /**
     * Any pending overlay is hidden first, then the error dialog appears under the tag
     * "flex_dialog_error". The uiState observer always passes a label, so the default applies only
     * to other callers.
     */
    private fun displayError(title: String?, message: String?, buttonText: String = language.getString("cancel")) {
        hideLoading()
        SimpleDialogFragment.show(
            supportFragmentManager,
            "flex_dialog_error",
            title,
            message,
            buttonText,
        )
    }
}

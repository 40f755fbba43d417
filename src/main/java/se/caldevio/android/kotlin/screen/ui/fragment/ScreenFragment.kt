/*
 * Shows a screen described by a server as a scrolling list of parts, with an optional bottom
 * panel, bottom label or bottom button, a header decoration and toolbar styling. In onCreate it
 * builds a ScreenViewModel through a factory; in onCreateView it gives that model an inline screen
 * or an HTTP call and subscribes to its LiveData streams. Each draw event runs drawScreen, which
 * feeds part lists to two adapters and styles the surrounding views. User actions travel through
 * handleAction into the view model, which sends screen states back through handleScreenState and
 * view states through updateState. Image and country picks come back through activity results as
 * file uploads or input updates. Screens can also be replaced by SSO results or by web socket
 * messages.
 */
package se.caldevio.android.kotlin.screen.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.CallSuper
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.koin.android.ext.android.inject
import se.caldevio.android.R
import se.caldevio.android.ScreenRepository
import se.caldevio.android.kotlin.activity.ToolbarHolderActivity
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.api.model.VLError
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.common.network.HttpCall
import se.caldevio.android.kotlin.common.ui.EdgeToEdgeListener
import se.caldevio.android.kotlin.common.ui.ToolbarListener
import se.caldevio.android.kotlin.common.ui.ToolbarStyleListener
import se.caldevio.android.kotlin.dialog.BaseActionDialog
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.style.base.applyCustomStyle
import se.caldevio.android.kotlin.dynamicbranding.style.button.KryButtonStyle
import se.caldevio.android.kotlin.extension.applyBottomNavigationInsetToView
import se.caldevio.android.kotlin.extension.applyMargins
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.flex.FlexFragment
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexMemory
import se.caldevio.android.kotlin.flex.models.FlexNode
import se.caldevio.android.kotlin.flex.models.FlexScreenNode
import se.caldevio.android.kotlin.login.device.countrycode.CountryCodePickerActivity
import se.caldevio.android.kotlin.login.sso.SSOLogin
import se.caldevio.android.kotlin.login.sso.SSOLoginImpl
import se.caldevio.android.kotlin.screen.ActionViewModel
import se.caldevio.android.kotlin.screen.Actionable
import se.caldevio.android.kotlin.screen.ActionableImpl
import se.caldevio.android.kotlin.screen.ScreenActivity
import se.caldevio.android.kotlin.screen.ScreenWebSocket
import se.caldevio.android.kotlin.screen.ScreenWebSocketListener
import se.caldevio.android.kotlin.screen.ToolbarFragment
import se.caldevio.android.kotlin.screen.event.Empty
import se.caldevio.android.kotlin.screen.event.Error
import se.caldevio.android.kotlin.screen.event.Finish
import se.caldevio.android.kotlin.screen.event.Idle
import se.caldevio.android.kotlin.screen.event.Loading
import se.caldevio.android.kotlin.screen.event.ViewState
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.BottomLabel
import se.caldevio.android.kotlin.screen.model.DiffAnimation
import se.caldevio.android.kotlin.screen.model.HeaderDecoration
import se.caldevio.android.kotlin.screen.model.ImageUploadInputPart.UploadedImageState
import se.caldevio.android.kotlin.screen.model.RawScreen
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.screen.model.ScreenPart
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.action.ActionType
import se.caldevio.android.kotlin.screen.model.input.InputEvent
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent.InputAction
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenViewModel.DrawInfo
import se.caldevio.android.kotlin.screen.ui.view.BottomLabelView
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenEmptyViewHolder
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.image.ImageUtil
import se.caldevio.android.kotlin.view.adapter.StableIdAdapter

/**
 * The Actionable and SSOLogin interfaces are implemented by the constructor-supplied helpers. The
 * fragment also receives SSO and web socket callbacks itself. The default arguments create fresh
 * helpers for each instance, and every companion create function relies on them.
 */
open class ScreenFragment(
    private val actionable: Actionable = ActionableImpl(),
    private val ssoLogin: SSOLogin = SSOLoginImpl(),
    private val webSocket: ScreenWebSocket = ScreenWebSocket()
) : FlexFragment<FlexFragmentData.Screen>(), Actionable by actionable, SwipeRefreshLayout.OnRefreshListener,
    ToolbarFragment, BaseActionDialog.DialogParent,
    SSOLogin by ssoLogin, SSOLogin.Listener, ScreenWebSocketListener {

    /**
     * Optional hooks for the picker's start and end and for upload progress; when they are null,
     * those events are dropped.
     */
    var imagePickerListener: ImagePickerListener? = null
    var imageUploadListener: ImageUploadListener? = null

    private var isTest = false


    /**
     * Elvis binds tighter than ||, so this is (screen flag ?: false) || (RELOAD argument == true).
     * For example, with no screen loaded yet and RELOAD set to true, it yields true. It is read on
     * every onResume.
     */
    open val reloadOnShow: Boolean
        get() = screenViewModel.screen?.reloadConfig?.shouldReloadOnShow ?: false
            || arguments?.getBoolean(RELOAD, false) == true

    /**
     * Subclasses override this to suppress the spinner, overlay lock and back lock during Loading;
     * Idle then skips the hide call as well.
     */
    open val displayProgressBar = true
    /**
     * When a subclass sets this, drawScreen jumps to the last part after any redraw that is not a
     * full similarity match.
     */
    open val scrollBottomOnPartsChange = false

    /**
     * Works because onCreate assigns the result of instantiateViewModel, which always builds a
     * ScreenViewModel.
     */
    protected val screenViewModel get() = viewModel as ScreenViewModel
    val topRightAction get() = screenViewModel.screen?.topRightAction
    val screen get() = screenViewModel.screen
    val screenRecyclerView get() = screenPartsRecyclerView

    /**
     * Set in onAttach and cleared in onDetach, so the toolbar setup calls in drawScreen do nothing
     * while detached or when the activity is not a ToolbarHolderActivity.
     */
    private var toolbarHolderActivityInteraction: ToolbarHolderActivity? = null

    /**
     * Registered in onCreate because activity result launchers must be registered before the
     * fragment reaches STARTED.
     */
    private lateinit var pickVisualMedia: ActivityResultLauncher<PickVisualMediaRequest>

    /**
     * Both adapters belong to the fragment rather than the view, so they outlive view recreation;
     * onDestroyView detaches them from their RecyclerViews.
     */
    val screenPartsAdapter = Adapter()
    val bottomPanelAdapter = Adapter()

    /**
     * Runs during construction, so the helpers hold this fragment before any lifecycle callback or
     * delegated call reaches them.
     */
    init {
        actionable.fragment = this
        ssoLogin.initialize(this)
        webSocket.initialize(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Pairs with storeData in onSaveInstanceState and restores the SSO helper's state after
        // process or activity recreation.
        savedInstanceState?.let {
            ssoLogin.restoreData(it)
        }

        // The web socket helper follows the fragment lifecycle from here on. Connection and
        // closing happen per draw in drawScreen.
        webSocket.registerLifecycle(lifecycle)
        // Keeps this fragment instance across configuration changes, which preserves the adapters
        // and fields stored on it.
        retainInstance = true

        viewModel = instantiateViewModel()

        // Photo picker result: the picker listener is always told the picker ended, even on
        // cancel. A null uri means nothing was chosen.
        pickVisualMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            imagePickerListener?.onImagePickerEnded()
            if (uri == null) return@registerForActivityResult

            // Reads the input action that was stored when the picker was launched (see the
            // inputsRequestAction observer), linking the picked image to its input.
            val inputAction = screenViewModel.requestActionData?.inputAction as InputAction.ImagePicker

            // Uses request code 17, the same code that launched this picker. On success it uploads
            // with an id made of the current time in milliseconds. On failure it shows a generic
            // error and logs a warning.
            ImageUtil.getFileFromRequest(context, 17, uri).subscribe(
                { file ->
                    screenViewModel.uploadFile(
                        uploadPayloadId = inputAction.inputId,
                        uploadUrl = inputAction.fileUploadEndpoint,
                        file = file,
                        id = System.currentTimeMillis().toString(),
                        uploadStartedTracker = inputAction.uploadInitiatedTracker,
                        uploadFailedTracker = inputAction.uploadFailedTracker,
                        uploadDoneTracker = inputAction.uploadDoneTracker
                    )
                },
                {
                    showError(language.getString("error"), language.getString("generic_error"))
                    RemoteLog.w(this::class.java.simpleName, "Failed to get file from request(image picker)")
                }
            )
        }
    }

    /**
     * Uses the default layout; subclasses can call the overload below with their own layout, which
     * must contain the same view ids.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = onCreateView(inflater, container, R.layout.fragment_screen)

    /**
     * If the fragment already has a view, that view is returned as is and none of the wiring in
     * apply runs again. Otherwise it inflates the layout, picks the screen source and subscribes
     * all observers.
     */
    fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        @LayoutRes resource: Int
    ): View {
        return view ?: inflater.inflate(resource, container, false).apply {
            // The spinner is tinted with the brand primary color and gets a localized loading
            // description for accessibility.
            findViewById<ProgressBar>(R.id.progressBar).apply {
                indeterminateTintList = ColorStateList.valueOf(ColorReference.primary)
                contentDescription = language.getString("loading")
            }

            // Source priority: an inline screen in the flex data wins. Otherwise the call comes
            // from the flex data resource, then the HTTP_CALL argument, then a FlexHttpCall built
            // from RESOURCE. A missing RESOURCE gives an empty URL. For example, create("path")
            // has neither flex data nor HTTP_CALL, so the URL "path" is used.
            flexDataOrNull?.screen?.let { inlineScreen ->
                screenViewModel.setInlineScreen(inlineScreen)
            } ?: run {
                val httpCall = flexDataOrNull?.resource
                    ?: arguments?.getSerializable(HTTP_CALL) as? HttpCall
                    ?: FlexHttpCall(url = arguments?.getString(RESOURCE).orEmpty())

                viewModel.resource = httpCall
            }
            isTest = arguments?.getBoolean(IS_TEST) ?: false

            // Every observer is bound to viewLifecycleOwner, so it is removed when the view is
            // destroyed and re-added only with a newly inflated view.
            viewModel.screenState.observe(viewLifecycleOwner) { screenState ->
                handleScreenState(screenState = screenState)
            }

            viewModel.viewState.observe(viewLifecycleOwner) { state ->
                updateState(state = state)
            }

            // Each draw event triggers a full drawScreen with the DrawInfo it carries.
            screenViewModel.draw.observe(viewLifecycleOwner) { draw ->
                drawScreen(drawInfo = draw.drawInfo)
            }

            // Runs after the resource branch, so when a RAW argument exists, its screen is the
            // last inline screen given to the view model.
            arguments?.getParcelable<RawScreen>(RAW)?.let { rawScreen ->
                screenViewModel.setInlineScreen(rawScreen.screen)
            }

            screenViewModel.swipeRefreshEnabled.observe(viewLifecycleOwner) { enabled ->
                swipeRefreshLayout?.isEnabled = enabled
            }

            // Input requests that need another screen: the image picker prompts for a source, and
            // the country picker starts an activity with request code 112, which onActivityResult
            // matches.
            screenViewModel.inputsRequestAction.observe(viewLifecycleOwner) { inputAction ->
                when (inputAction) {
                    is InputAction.ImagePicker -> {
                        // The returned request code is stored with the input action before
                        // anything launches, so both the photo picker callback and
                        // onActivityResult can find the originating input. Only code 17 launches
                        // the photo picker from this branch.
                        ImageUtil.promptImageUpload(this@ScreenFragment) { requestCode ->
                            imagePickerListener?.onImagePickerStarted()
                            screenViewModel.requestActionData = ScreenViewModel.RequestActionData(
                                activityResultRequestCode = requestCode,
                                inputAction = inputAction
                            )

                            when (requestCode) {
                                17 -> {
                                    pickVisualMedia.launch(
                                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                                    )
                                }
                            }
                        }
                    }

                    is InputAction.OpenCountryPicker -> {
                        val intent = CountryCodePickerActivity.createIntent(requireActivity())
                        // The input id travels as the "input_Id" extra and is read back from the
                        // result in onActivityResult.
                        intent.putExtra("input_Id", inputAction.inputId)
                        startActivityForResult(
                            intent,
                            112
                        )
                    }

                    is InputAction.RemoveImage, is InputAction.RetryFileUpload -> {
                        // These actions need no handling here.
                    }
                }
            }

            // Upload progress is forwarded to imageUploadListener with the file involved. Any
            // other state only logs a warning.
            screenViewModel.uploadedImageState.observe(viewLifecycleOwner) { state ->
                when (state) {
                    is UploadedImageState.Uploading -> {
                        imageUploadListener?.onUploading(uploadedImageFile = state.file)
                    }

                    is UploadedImageState.Failed -> {
                        imageUploadListener?.onFailed(uploadedImageFile = state.file)
                    }

                    is UploadedImageState.Success -> {
                        imageUploadListener?.onComplete(uploadedImageFile = state.uploadedImage.file)
                    }

                    else -> RemoteLog.w(TAG, "uploadedImageState=$state | No-Op else clause, did you forget to add a branch?")
                }
            }

            // Hands the fragment's saved input state to the view model. onPause copies it back, so
            // the pair carries state across view recreation.
            screenViewModel.savedStated = savedStated
        }
    }

    /**
     * Notified once each time the user starts dragging the parts list.
     */
    var onScrollListener: RecyclerViewListener? = null
    /**
     * When set, setBottomPadding applies it as the list's bottom padding on every draw; a bottom
     * label drawn later overrides it.
     */
    var bottomPadding: Int? = null

    /**
     * Attaches the parts adapter, the bottom-button inset decoration and a scroll listener that
     * keeps the header moving with the content.
     */
    private fun initScreenPartsRecyclerView(recyclerView: RecyclerView) {
        recyclerView.apply {
            adapter = screenPartsAdapter

            addItemDecoration(BottomButtonInsetDecoration())
            addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Moves the header against the scroll. For example, translationY 0 and dy 30
                    // give -30, so the header slides up as the content moves up.
                    header?.translationY = header?.translationY?.minus(dy) ?: 0f
                }

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    when (newState) {
                        // When scrolling stops, translationY is reset from the real scroll offset,
                        // which removes drift from summed dy values. For example, an offset of 120
                        // gives -120.
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            val top = recyclerView.computeVerticalScrollOffset()
                            header?.translationY = -top.toFloat()
                        }
                        RecyclerView.SCROLL_STATE_DRAGGING -> onScrollListener?.onScrollDragging()
                        else -> Unit
                    }
                }
            })
        }
    }

    /**
     * The parts list is replaced wholesale by drawScreenParts or drawBottomPanelParts before each
     * notification. Stable ids come from each part's string id.
     */
    inner class Adapter : StableIdAdapter<RecyclerView.ViewHolder>() {
        var parts: List<ScreenPart> = emptyList()

        override fun getStringId(position: Int): String = parts[position].id

        /**
         * The holder is created by the first part whose viewType matches. If no current part has
         * that type, an empty placeholder holder is used.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val viewHolder: RecyclerView.ViewHolder? = parts.firstOrNull { part ->
                part.viewType == viewType
            }?.create(parent)

            return viewHolder ?: ScreenEmptyViewHolder.create(parent)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // The background is set on every bind, to the part's color or transparent, so a
            // recycled holder never keeps the color of the part it showed before.
            viewHolder.itemView.setBackgroundColor(parts[position].backgroundColor ?: ContextCompat.getColor(viewHolder.itemView.context, R.color.transparent))
            parts[position].bind(viewHolder)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            viewHolder.itemView.setBackgroundColor(parts[position].backgroundColor ?: ContextCompat.getColor(viewHolder.itemView.context, R.color.transparent))
            // With payloads, the part does a partial rebind from them; without payloads, it falls
            // through to a full bind.
            if (payloads.size > 0) {
                return parts[position].bind(viewHolder, payloads)
            }
            parts[position].bind(viewHolder)
        }

        override fun getItemViewType(position: Int): Int = parts[position].viewType

        override fun getItemCount(): Int = parts.size
    }

    /**
     * These lookups run on every access and return null when there is no view, so no reference
     * outlives the view it came from.
     */
    private val swipeRefreshLayout: SwipeRefreshLayout? get() = view?.findViewById(R.id.swipeRefreshLayout)
    private val screenPartsRecyclerView: RecyclerView? get() = view?.findViewById(R.id.recyclerView)
    private val header: FrameLayout? get() = view?.findViewById(R.id.header)
    private val progressBar: ProgressBar? get() = view?.findViewById(R.id.progressBar)
    private val overlay: FrameLayout? get() = view?.findViewById(R.id.overlay)
    private val bottomPanelParts: RecyclerView? get() = view?.findViewById(R.id.bottom_panel_parts)
    private val bottomComponentsParent: FrameLayout? get() = view?.findViewById(R.id.bottom_components_parent)
    private val bottomPanelParent: LinearLayout? get() = view?.findViewById(R.id.bottom_panel_parent)
    private val bottomLabelParent: FrameLayout? get() = view?.findViewById(R.id.bottom_label_parent)
    private val bottomButtonParent: LinearLayout? get() = view?.findViewById(R.id.bottom_button_parent)
    private val bottomPanelDivider: View? get() = view?.findViewById(R.id.bottom_panel_divider)
    private val bottomButton: Button? get() = view?.findViewById(R.id.bottom_button)
    private val bottomButtonDivider: View? get() = view?.findViewById(R.id.bottom_button_divider)

    /**
     * Pads the last list item by the bottom button bar's height while that bar is visible, so the
     * final part can scroll clear of the button. For example, a 56 px bar adds 56 px below the
     * last item.
     */
    private inner class BottomButtonInsetDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            super.getItemOffsets(outRect, view, parent, state)

            if (parent.getChildAdapterPosition(view) == screenPartsAdapter.itemCount - 1) {
                bottomButtonParent?.let {
                    if (it.visibility == View.VISIBLE) {
                        outRect.bottom += it.height
                    }
                }
            }
        }
    }

    /**
     * Handles results from startActivityForResult. It first ends the picker listener, then routes
     * by the stored request data, then by the country picker code 112, and otherwise passes the
     * result to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imagePickerListener?.onImagePickerEnded()

        val requestActionData = screenViewModel.requestActionData
        val inputAction = requestActionData?.inputAction
        // Stored request data is used only when its request code equals the result's code; any
        // other code falls through to the later branches.
        if (requestActionData != null && requestCode == requestActionData.activityResultRequestCode) {
            when (inputAction) {
                is InputAction.ImagePicker -> {
                    if (resultCode == Activity.RESULT_OK) {
                        // On RESULT_OK the returned data is turned into a file and uploaded like a
                        // photo picker result. Any other result code only sends the input's cancel
                        // tracker event, if it has one.
                        ImageUtil.getFileFromRequest(context, requestCode, data).subscribe(
                            { file ->
                                screenViewModel.uploadFile(
                                    uploadPayloadId = inputAction.inputId,
                                    uploadUrl = inputAction.fileUploadEndpoint,
                                    file = file,
                                    id = System.currentTimeMillis().toString(),
                                    uploadStartedTracker = inputAction.uploadInitiatedTracker,
                                    uploadFailedTracker = inputAction.uploadFailedTracker,
                                    uploadDoneTracker = inputAction.uploadDoneTracker
                                )
                            },
                            {
                                showError(language.getString("error"), language.getString("generic_error"))
                                RemoteLog.w(TAG, "Failed to get file from request(image picker)")
                            }
                        )
                    } else inputAction.uploadCancelledTracker?.let {
                        SnowplowTracker.get().track(it)
                    }
                }

                is InputAction.OpenCountryPicker, is InputAction.RemoveImage, is InputAction.RetryFileUpload, null -> RemoteLog.e(
                    this::class.java.simpleName, "null inputAction, something must be wrong!"
                )
            }
        } else if (requestCode == 112) {
            // A missing input id becomes an empty string, and the country code may be null. The
            // update is sent with isValid false.
            val inputId = data?.getStringExtra("input_Id").orEmpty()
            val countryCode = data?.getStringExtra("country_code")
            screenViewModel.onInputUpdate(
                InputEvent(
                    inputId = inputId,
                    value = countryCode,
                    isValid = false
                )
            )
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * A screen cached in a ScreenRepository activity under TAG is prepared before the list and
     * bottom views are wired.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? ScreenRepository)?.getScreen(TAG)?.let { screen ->
            screenViewModel.prepareScreen(screen)
        }

        screenPartsRecyclerView?.let { recyclerView ->
            if (Build.VERSION.SDK_INT >= 35) {
                val bottomNavInsetListener = activity
                if (bottomNavInsetListener is EdgeToEdgeListener && !bottomNavInsetListener.hasBottomNavigation()) {
                    recyclerView.applyBottomNavigationInsetToView()
                }
            }
            initScreenPartsRecyclerView(recyclerView)
        }

        bottomComponentsParent?.apply {
            // The bottom container's bottom padding follows the navigation bar inset. The insets
            // are returned unconsumed, so child views still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
                val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                v.updatePadding(bottom = navigationBars.bottom)
                insets
            }
        }

        bottomPanelParts?.adapter = bottomPanelAdapter
        bottomButton?.applyCustomStyle(KryButtonStyle.Default)

        swipeRefreshLayout?.setOnRefreshListener(this)
        swipeRefreshLayout?.setColorSchemeColors(ColorReference.primary)
    }

    /**
     * ViewModelProvider returns an existing ScreenViewModel for this owner when there is one, so
     * the factory runs only the first time and captures the flexContext available then.
     */
    override fun instantiateViewModel(): ScreenViewModel = ViewModelProvider(
        this,
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return ScreenViewModel(flexContext = flexContext) as T
            }
        }
    ).get(ScreenViewModel::class.java)

    override fun handleUnwindCompletionAction(action: Action) {
        handleAction(action)
    }

    /**
     * New flex memory always causes a full reload of the screen.
     */
    override fun onNewMemory(newMemory: FlexMemory) {
        super.onNewMemory(newMemory)

        screenViewModel.reload()
    }

    override fun onNewNode(newNode: FlexNode) {
        super.onNewNode(newNode)

        // Only screen nodes whose call differs from the current resource switch the view model to
        // the new call; an equal call is ignored.
        if (newNode is FlexScreenNode) {
            newNode.call?.takeIf { it != screenViewModel.resource }?.let {
                screenViewModel.onChange(it)
            }
        }
    }

    override fun onNewActivityIntent(intent: Intent) {
        super.onNewActivityIntent(intent)

        // New activity intents go to the SSO helper together with the view model, so it can
        // continue a login flow.
        ssoLogin.handleIntent(intent = intent, viewModel = screenViewModel)
    }

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)

        toolbarHolderActivityInteraction = activity as? ToolbarHolderActivity
    }

    @CallSuper
    override fun onDetach() {
        super.onDetach()

        toolbarHolderActivityInteraction = null
    }

    override fun onResume() {
        super.onResume()

        // reloadOnShow is evaluated at each resume from the current screen and the arguments.
        screenViewModel.onResume(reloadOnShow = reloadOnShow)
    }

    override fun onPause() {
        super.onPause()

        screenViewModel.onPause()

        // Copies the view model's saved input state back, so the next onCreateView returns it to
        // the view model.
        savedStated = screenViewModel.savedStated
    }

    override fun onDestroyView() {
        // Adapters are detached before super because they outlive the view. Otherwise the
        // destroyed RecyclerViews would stay registered on fragment-owned adapters.
        screenPartsRecyclerView?.adapter = null
        bottomPanelParts?.adapter = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The view model is notified before the fragment finishes its own destruction.
        screenViewModel.onDestroy()

        super.onDestroy()
    }

    fun load() {
        screenViewModel.loadScreen()
    }

    fun reload() {
        screenViewModel.reload()
    }

    val isLoading: Boolean
        get() = screenViewModel.isLoading

    val isErrorState: Boolean
        get() = screenViewModel.isErrorState

    override fun onRefresh() {
        screenViewModel.reload()
    }

    override fun handleDialogAction(action: Action) {
        handleAction(action)
    }

    fun handleSubmitInputs(flexSubmitInputs: ActionType.FlexSubmitInputs) {
        // submit returns a list position to scroll to, or -1 for no scroll. For example, a return
        // of 4 smooth-scrolls to part 4.
        screenViewModel.submit(flexSubmitInputs).takeIf { it != -1 }?.let {
            screenPartsRecyclerView?.smoothScrollToPosition(it)
        }
    }

    fun getInputPayload(inputIds: List<String>): Map<String, Any> {
        return screenViewModel.getInputsPayload(inputIds = inputIds)
    }

    /**
     * With no parts shown yet, the screen is replaced by the error screen and the dialog gets a
     * try-again button under TAG_DIALOG_ERROR. Otherwise a plain dialog appears over the existing
     * content under the default tag.
     */
    fun showError(@Suppress("SameParameterValue") title: String?, message: String?) {
        if (screenPartsAdapter.parts.isEmpty()) {
            setupScreen(Screen.error())
            showErrorDialog(title, message, language.getString("try_again"), TAG_DIALOG_ERROR)
        } else {
            showErrorDialog(title = title, message = message)
        }
    }

    /**
     * Same split as above, but with existing content the error's own button title is used; a null
     * title falls back to the localized OK text.
     */
    fun showError(error: VLError) {
        if (screenPartsAdapter.parts.isEmpty()) {
            setupScreen(Screen.error())
            showErrorDialog(error.errorTitle, error.errorMessage, language.getString("try_again"), TAG_DIALOG_ERROR)
        } else {
            showErrorDialog(error.errorTitle, error.errorMessage, error.buttonTitle)
        }
    }

    /**
     * An open SimpleDialogFragment with the same tag is updated in place instead of stacking a
     * second dialog. Nothing happens when there is no activity. Only a newly shown dialog falls
     * back to the localized OK button text.
     */
    private fun showErrorDialog(title: String?, message: String?, messageButton: String? = null, tag: String = TAG_ACTION_ERROR) {
        val fragmentManager = activity?.supportFragmentManager ?: return
        fragmentManager.fragments.find { it is SimpleDialogFragment && it.tag == tag }?.let {
            with(it as SimpleDialogFragment) {
                setTitle(title)
                setMessage(message)
                setPositive(messageButton)
            }
        } ?: SimpleDialogFragment.show(
            manager = fragmentManager,
            tag = tag,
            title = title,
            message = message,
            positive = messageButton ?: language.getString("ok")
        )
    }

    /**
     * Bound to the main looper so the delayed spinner updates in showLoading run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Inside a flex host, loading is delegated to the flex view model. Otherwise every call
     * cancels pending posts, so only the last call within 500 ms changes the spinner, while the
     * overlay lock applies at once. For example, show true followed 200 ms later by show false
     * never displays the spinner.
     */
    @Suppress("SameParameterValue")
    fun showLoading(show: Boolean) {
        if (flexViewModel != null) {
            handleFlexLoading(show)
        } else {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                if (show) {
                    screenPartsRecyclerView?.visibility = View.VISIBLE
                    progressBar?.visibility = View.VISIBLE
                } else {
                    screenPartsRecyclerView?.visibility = View.VISIBLE
                    progressBar?.visibility = View.GONE
                    swipeRefreshLayout?.isRefreshing = false
                }
            }, 500)

            lock(lock = show)
        }
    }

    /**
     * While locked, the overlay dims to half opacity and absorbs clicks on the content beneath it;
     * unlocking makes it fully transparent and click-through.
     */
    private fun lock(@Suppress("SameParameterValue") lock: Boolean) {
        overlay?.let {
            if (lock) {
                it.alpha = 0.5f
                it.isClickable = true
                it.isEnabled = false
            } else {
                it.alpha = 0f
                it.isClickable = false
                it.isEnabled = true
            }
        }
    }

    private fun handleFlexLoading(show: Boolean) {
        if (show) {
            flexViewModel?.showLoading()
        } else {
            flexViewModel?.hideLoading()
        }
    }

    /**
     * The header color is applied first for any state. A Reload with no part reloads the whole
     * screen; one with a part refreshes only that index in the bottom panel or the main list.
     * Every other action goes to the Actionable helper.
     */
    override fun handleScreenState(screenState: ActionViewModel.ScreenState) {
        screenState.screen?.headerColor?.let { setEdgeToEdgeStatusBarBackgroundColor(color = it.value) }
        when (val action = screenState.action) {
            is ActionType.Reload -> {
                if (action.partToReload == null) {
                    screenViewModel.reload()
                } else if (action.partToReload.isInBottomPanel()) {
                    bottomPanelAdapter.notifyItemChanged(action.partToReload.screenPartIndex)
                } else {
                    screenPartsAdapter.notifyItemChanged(action.partToReload.screenPartIndex)
                }
            }

            else -> actionable.handleScreenState(screenState = screenState)
        }
    }

    /**
     * Public entry that hands a ready Screen to the view model, which later emits a draw event for
     * it.
     */
    fun setupScreen(screen: Screen) {
        screenViewModel.prepareScreen(screen)
    }

    private fun drawScreenParts(drawInfo: DrawInfo) {
        // The parts must be assigned before dispatching, because the diff's notifications make the
        // adapter read the new list.
        screenPartsAdapter.parts = drawInfo.screen.parts

        // Without a precomputed diff, the whole list is refreshed, and it jumps to the top when a
        // similarity value is present.
        drawInfo.diffResult?.dispatchUpdatesTo(screenPartsAdapter) ?: run {
            screenPartsAdapter.notifyDataSetChanged()

            if (drawInfo.newScreenSimilarity != null) {
                screenPartsRecyclerView?.scrollToPosition(0)
            }
        }
    }

    /**
     * Only on API level 35 and above, where the status bar area is painted through the activity's
     * top view; older levels use the window status bar color in drawScreen.
     */
    private fun setEdgeToEdgeStatusBarBackgroundColor(@ColorInt color: Int) {
        if (Build.VERSION.SDK_INT >= 35) {
            (activity as? EdgeToEdgeListener)?.topView?.setBackgroundColor(color)
        }
    }

    /**
     * Styles the window and toolbar, lays out the list, fills both adapters, shows at most one
     * bottom component and the header, runs the on-load action, stops the refresh spinner and
     * connects or closes the web socket.
     */
    private fun drawScreen(drawInfo: DrawInfo) {
        setEdgeToEdgeStatusBarBackgroundColor(color = drawInfo.screen.headerColor.value)
        view?.setBackgroundColor(drawInfo.screen.backgroundColor.value)
        // The toolbar color is reset to null unless the top bar is marked transparent.
        if (activity is ToolbarStyleListener && drawInfo.screen.topBar?.transparent != true) {
            (activity as ToolbarStyleListener).setToolbarColor(null)
        }

        toolbarHolderActivityInteraction?.setupToolbarButton(
            drawInfo.screen.topRightAction?.text,
            drawInfo.screen.topRightAction?.remoteImage
        )
        toolbarHolderActivityInteraction?.setupToolbarTitle(drawInfo.screen.title)

        drawInfo.screen.title?.let { flexViewModel?.setActionBarTitle(it) }
        flexViewModel?.redrawActionBar()

        // Bias 0.5 centers the list vertically and 0 pins it to the top. The params are assigned
        // back so the change is laid out.
        with(screenPartsRecyclerView?.layoutParams as? ConstraintLayout.LayoutParams) {
            this?.verticalBias = if (drawInfo.screen.center) {
                0.5f
            } else {
                0f
            }
            this
        }?.also {
            screenPartsRecyclerView?.layoutParams = it
        }

        setBottomPadding()

        with(activity as? ToolbarListener) {
            if (this != null) {
                resetToolbar()
                if (isToolbarVisible()) {
                    // The decoration height comes from the theme's actionBarSize. If that
                    // attribute does not resolve, or the screen ignores the safe area, no
                    // decoration is added, but onTransparentToolbarNeeded still runs.
                    if (drawInfo.screen.topBar?.transparent == true) {

                        /**
                         * Adds a [ColoredHeaderDecoration] in the header's color behind the transparent
                         * toolbar, unless the list already has one.
                         */
                        run {
                            if (!drawInfo.screen.ignoreSafeArea) {
                                val value = TypedValue()
                                val didResolve = activity?.theme?.resolveAttribute(
                                    android.R.attr.actionBarSize, value, true
                                ) ?: false
                                if (didResolve) {
                                    // Converts the resolved dimension to pixels. For example, 56
                                    // dp at density 3 gives 168 px.
                                    val actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
                                    val headerColor = drawInfo.screen.headerColor
                                    screenPartsRecyclerView?.let { recyclerView ->
                                        if (recyclerView.itemDecorationCount > 0) {
                                            for (i in 0 until recyclerView.itemDecorationCount) {
                                                if (recyclerView.getItemDecorationAt(i) is ColoredHeaderDecoration) {
                                                    // Leaves only the run block, so an existing
                                                    // decoration is kept and the transparent-toolbar
                                                    // callback below still runs.
                                                    return@run
                                                }
                                            }
                                        }
                                        recyclerView.addItemDecoration(
                                            ColoredHeaderDecoration(
                                                parent = recyclerView,
                                                backgroundColor = headerColor.value,
                                                headerHeight = actionBarHeight
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        (activity as? ToolbarListener)?.onTransparentToolbarNeeded()
                    }
                }
            }
        }

        // Both lists follow the screen's diff animation before the parts are swapped, so the new
        // setting applies to this update.
        screenPartsRecyclerView?.let { recyclerView ->
            setupRecyclerViewItemAnimator(recyclerView, drawInfo.screen.diffAnimation)
        }
        bottomPanelParts?.let { recyclerView ->
            setupRecyclerViewItemAnimator(recyclerView, drawInfo.screen.diffAnimation)
        }
        drawScreenParts(drawInfo)

        if (drawInfo.screen.scrollTopOnPartsChange) {
            screenPartsRecyclerView?.scrollToPosition(0)
        }
        // The list jumps to the last part only when the screen is not a full similarity match, the
        // subclass opts in and the list is not scrolling, so an active scroll is not interrupted.
        if (drawInfo.newScreenSimilarity != DrawInfo.ScreenSimilarity.FULL && scrollBottomOnPartsChange) {
            screenPartsRecyclerView?.adapter?.let { adapter ->
                if (screenPartsRecyclerView?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    screenPartsRecyclerView?.scrollToPosition(adapter.itemCount - 1)
                }
            }
        }

        // All bottom containers are hidden first, then at most one is shown, in priority order:
        // panel, then label, then button.
        resetBottomContainer()
        if (drawInfo.screen.bottomPanel != null) {
            setupBottomPanel(drawInfo.screen.bottomPanel)
            drawBottomPanelParts(drawInfo.screen.bottomPanel, drawInfo.screen.hiddenIds)
        } else if (drawInfo.screen.bottomLabel != null) {
            setupBottomLabel(drawInfo.screen.bottomLabel)
        } else if (drawInfo.screen.bottomAction != null) {
            setupBottomButton(drawInfo.screen.bottomAction)
        }

        setupHeaderDecoration(drawInfo.screen.headerDecoration)

        // The on-load action runs only when the draw info requests it, not on every redraw.
        if (drawInfo.triggerOnLoadAction) {
            drawInfo.screen.onLoadAction?.let { onLoadAction ->
                handleAction(action = onLoadAction)
            }
        }

        if (Build.VERSION.SDK_INT < 35) {
            // Below API level 35 the header color goes straight to the window's status bar.
            activity?.window?.statusBarColor = drawInfo.screen.headerColor.value
        }

        // Stops the pull-to-refresh spinner after every draw.
        swipeRefreshLayout?.isRefreshing = false

        // Each draw either connects to the screen's web socket URL or closes any open connection.
        if (drawInfo.screen.webSocketUrl != null) {
            webSocket.initConnection(webSocketUrl = drawInfo.screen.webSocketUrl)
        } else {
            webSocket.close()
        }
    }

    /**
     * BY_ITEM and CROSS_FADE both get the default animator; RELOAD_ITEMS and NONE switch item
     * animations off.
     */
    private fun setupRecyclerViewItemAnimator(recyclerView: RecyclerView, diffAnimation: DiffAnimation) {
        recyclerView.itemAnimator = when (diffAnimation) {
            DiffAnimation.BY_ITEM -> DefaultItemAnimator()
            DiffAnimation.CROSS_FADE -> DefaultItemAnimator()
            DiffAnimation.RELOAD_ITEMS -> null
            DiffAnimation.NONE -> null
        }
    }

    private fun resetBottomContainer() {
        bottomComponentsParent?.gone()
        bottomPanelParent?.gone()
        bottomLabelParent?.gone()
        bottomButtonParent?.gone()
    }

    private fun setupBottomPanel(bottomPanel: Screen.BottomPanel) {
        // Nothing is shown without the panel container; otherwise the shared bottom parent and the
        // panel are revealed and styled from the panel's margins and colors.
        val bottomPanelParent = bottomPanelParent ?: return

        bottomComponentsParent?.visible()

        bottomPanelParent.isFocusable = true
        bottomPanelParts?.isFocusable = true
        bottomPanelParent.visible()
        bottomPanelParts?.applyMargins(bottomPanel.margins)
        bottomPanelParent.setBackgroundColor(bottomPanel.bgColor.value)
        bottomPanelDivider?.setBackgroundColor(bottomPanel.borderColor.value)
    }

    /**
     * Parts whose ids appear in hiddenIds are left out, and the whole panel list is refreshed.
     */
    private fun drawBottomPanelParts(bottomPanel: Screen.BottomPanel?, hiddenIds: List<String?>) {
        if (bottomPanel == null) return

        bottomPanelAdapter.apply {
            parts = bottomPanel.allParts.filter {
                it.id !in hiddenIds
            }
        }.notifyDataSetChanged()
    }

    /**
     * A new label view replaces any previous one on every draw. It is measured with an unspecified
     * size, and its height becomes the list's bottom padding so the last part is not covered. This
     * overrides any bottomPadding applied earlier in drawScreen.
     */
    private fun setupBottomLabel(bottomLabel: BottomLabel) {
        val context = view?.context ?: return
        val bottomLabelParent = bottomLabelParent ?: return

        bottomComponentsParent?.visible()

        bottomLabelParent.removeAllViews()
        val bottomLabelView = BottomLabelView(context)
        bottomLabelView.setup(bottomLabel)

        bottomLabelParent.addView(bottomLabelView)
        bottomLabelParent.visible()

        bottomLabelView.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        screenPartsRecyclerView?.let {
            it.setPadding(
                it.paddingLeft, it.paddingTop, it.paddingRight, bottomLabelView.measuredHeight
            )
        }
    }

    /**
     * The button uses brand surface and divider colors. Its click listener is replaced on each
     * draw and always reports to the view model, which decides what the current bottom action
     * does.
     */
    private fun setupBottomButton(buttonData: Screen.BottomAction) {
        val bottomButtonParent = bottomButtonParent ?: return

        bottomComponentsParent?.visible()

        bottomButtonParent.isFocusable = true
        bottomButton?.isFocusable = true
        bottomButtonParent.visible()
        bottomButtonParent.setBackgroundColor(ColorReference.surfaceBgMain)
        bottomButtonDivider?.setBackgroundColor(ColorReference.dividerLine)

        bottomButton?.text = buttonData.text
        bottomButton?.setOnClickListener {
            screenViewModel.onBottomButtonClick()
        }
    }

    /**
     * Loading shows the spinner and locks back navigation only when displayProgressBar is set.
     * Error hides loading, shows the error and unlocks back. Idle hides loading if it was shown
     * and unlocks back. Empty just reveals the list.
     */
    override fun updateState(state: ViewState) {
        when (state) {
            is Loading -> {
                showLoading(show = displayProgressBar)
                (activity as? ScreenActivity)?.backIsLocked = displayProgressBar
            }

            is Error -> {
                showLoading(show = false)
                if (state.vlError != null) {
                    showError(state.vlError)
                } else {
                    showError(title = state.title, message = state.message)
                }
                (activity as? ScreenActivity)?.backIsLocked = false
            }

            is Idle -> {
                if (displayProgressBar) {
                    showLoading(show = false)
                }
                (activity as? ScreenActivity)?.backIsLocked = false
            }

            is Empty -> screenPartsRecyclerView?.visibility = View.VISIBLE

            is Finish -> Unit
        }
    }

    /**
     * Starts empty; filled from the view model in onPause and returned to it in onCreateView.
     */
    private var savedStated: Map<String, Any> = mutableMapOf()

    /**
     * Applies bottomPadding only when it is set, keeping the list's other padding values.
     */
    private fun setBottomPadding() {
        bottomPadding?.let {
            screenPartsRecyclerView?.setPadding(
                screenPartsRecyclerView?.paddingStart ?: 0, screenPartsRecyclerView?.paddingTop ?: 0,
                screenPartsRecyclerView?.paddingEnd ?: 0, it
            )
        }
    }

    /**
     * Every action, from dialogs, unwinds, the toolbar or the on-load action, goes to the view
     * model wrapped with its optional source view.
     */
    fun handleAction(action: Action, view: View? = null) {

        screenViewModel.handleActionEvent(ActionEvent(view, action))
    }

    /**
     * Does nothing when the current screen has no top-right action.
     */
    override fun onToolbarButtonClicked() {
        screenViewModel.screen?.topRightAction?.action?.let { handleAction(it) }
    }

    /**
     * The header shows only when the screen supplies a decoration, which configures the header
     * before it becomes visible.
     */
    private fun setupHeaderDecoration(headerDecoration: HeaderDecoration?) {
        val header = header ?: return

        if (headerDecoration == null) {
            header.visibility = View.GONE
        } else {
            headerDecoration.setup(header)
            header.visibility = View.VISIBLE
        }
    }

    /**
     * Reserves headerHeight pixels above the first item and paints an inflated layout in the
     * header color there, so the content starts below a transparent toolbar. The layout is never
     * attached to a parent, so it is laid out and drawn by hand.
     */
    private inner class ColoredHeaderDecoration(
        parent: RecyclerView,
        private val backgroundColor: Int,
        private val headerHeight: Int
    ) : RecyclerView.ItemDecoration() {

        val layout = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_simple_header_decoration, parent, false)

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            super.onDraw(c, parent, state)
            val layoutParams = layout.layoutParams as ViewGroup.MarginLayoutParams

            layout.setBackgroundColor(backgroundColor)
            val desiredWidth = parent.right
            // A manual layout is needed because the view is detached; it spans the RecyclerView's
            // width and exactly headerHeight pixels in height.
            layout.layout(parent.left, 0, desiredWidth, headerHeight)

            val firstChild = parent.getChildAt(0)
            val bindPosition = parent.getChildAdapterPosition(firstChild)

            // Drawn only while adapter position 0 is the first attached child, that is, while the
            // top of the list is on screen.
            if (bindPosition == 0) {
                c.save()
                // The block is placed directly above the first child and scrolls with it. For
                // example, a child top of 168, a height of 168 and a bottom margin of 0 place it
                // at y 0.
                val top = firstChild.top - headerHeight - layoutParams.bottomMargin
                c.translate(layoutParams.leftMargin.toFloat(), top.toFloat())
                layout.draw(c)
                c.restore()
            }
        }

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            val bindPosition = parent.getChildAdapterPosition(view)
            // Only the first item gets the top offset; every other item gets none from this
            // decoration.
            if (bindPosition == 0) {
                outRect.top = headerHeight
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // SSO state is written before super, so it is in the bundle that onCreate later restores.
        ssoLogin.storeData(bundle = outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Screens from SSO and from the web socket are prepared as new screens, replacing the current
     * one.
     */
    override fun onNewSSOScreen(screen: Screen) {
        screenViewModel.prepareScreen(screen = screen, isNewScreen = true)
    }

    override fun onSSOError(apiError: APIError) {
        screenViewModel.handleApiError(apiError)
    }

    override fun onNewWebSocketScreen(screen: Screen) {
        screenViewModel.prepareScreen(screen = screen, isNewScreen = true)
    }

    companion object {
        /**
         * Argument keys read in onCreateView and reloadOnShow.
         */
        private const val IS_TEST = "is_test"
        const val RAW = "raw"
        const val RESOURCE = "res"
        const val RELOAD = "rel"
        const val TAG_ACTION_ERROR = "rae"
        const val TAG_DIALOG_ERROR = "sfe"
        val HTTP_CALL = "http_call"

        /**
         * Creates a fragment that loads its screen from the given URL string, optionally reloading
         * each time it is shown.
         */
        fun create(resource: String, reloadOnShow: Boolean = false): ScreenFragment {
            return ScreenFragment().apply {
                arguments = Bundle().apply {
                    putString(RESOURCE, resource)
                    putBoolean(RELOAD, reloadOnShow)
                }
            }
        }

        /**
         * Creates a fragment from a parcelable raw screen, which onCreateView applies as an inline
         * screen.
         */
        fun create(rawScreen: RawScreen, isTest: Boolean = false): ScreenFragment {
            return ScreenFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(RAW, rawScreen)
                    putBoolean(IS_TEST, isTest)
                }
            }
        }

        /**
         * Stores the flex data as a JSON string under "fragment_params", produced by the default
         * Gson instance.
         */
        fun create(data: FlexFragmentData.Screen): ScreenFragment {
            return ScreenFragment().apply {
                arguments = Bundle().apply {
                    putString(
                        "fragment_params",
                        GsonInstance.default.toJson(data, FlexFragmentData.Screen::class.java)
                    )
                }
            }
        }

        /**
         * Stores the call as a Serializable, which onCreateView reads when no flex data supplies a
         * resource.
         */
        fun create(httpCall: HttpCall): ScreenFragment {
            return ScreenFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(HTTP_CALL, httpCall)
                }
            }
        }
    }

    override fun wantsToolbar(): Boolean = true

    /**
     * Diff callback for two screens' part lists. Items match by id and are unchanged only when
     * equal. For example, a part that keeps its id but changes its text counts as a change rather
     * than a removal plus an insertion.
     */
    class ScreenDiff(
        private val new: Screen,
        private val old: Screen
    ) : DiffUtil.Callback() {

        override fun getOldListSize() = old.parts.size

        override fun getNewListSize() = new.parts.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return new.parts[newItemPosition].id == old.parts[oldItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return new.parts[newItemPosition] == old.parts[oldItemPosition]
        }
    }
}

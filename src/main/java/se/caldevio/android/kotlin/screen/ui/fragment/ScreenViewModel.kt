/*
 * Drives a server-defined screen. A Screen arrives from ScreenManager's load or stream, as an
 * inline screen, or after a completion that reloads. prepareScreen wires every part of the main
 * list and the bottom panel to this view model, puts back saved input values and posts a Draw with
 * its diff and similarity. Input events come back through inputListener into onInputUpdate, which
 * stores and validates the value and asks for button parts to be redrawn; submits validate every
 * part before sending. Photo uploads go out through OkHttp, and their states come back on the main
 * thread into the input and uploadedImageState. onResume opens the screen stream, onPause saves
 * input values into savedStated, and onDestroy drops all subscriptions.
 */
package se.caldevio.android.kotlin.screen.ui.fragment

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.DiffUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.koin.core.component.inject
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.screen.ActionViewModel
import se.caldevio.android.kotlin.screen.ScreenManager
import se.caldevio.android.kotlin.screen.SubmitInputsParameters
import se.caldevio.android.kotlin.screen.event.Empty
import se.caldevio.android.kotlin.screen.event.Error
import se.caldevio.android.kotlin.screen.event.Idle
import se.caldevio.android.kotlin.screen.event.Loading
import se.caldevio.android.kotlin.screen.event.ScreenViewModelEvent
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.CompletionType
import se.caldevio.android.kotlin.screen.model.DiffAnimation
import se.caldevio.android.kotlin.screen.model.ImageUploadInputPart
import se.caldevio.android.kotlin.screen.model.ImageUploadInputPart.UploadedImageState
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.ScreenPart
import se.caldevio.android.kotlin.screen.model.action.ActionType
import se.caldevio.android.kotlin.screen.model.action.SubmitInputsAction
import se.caldevio.android.kotlin.screen.model.blocks.Block
import se.caldevio.android.kotlin.screen.model.blocks.BlocksPart
import se.caldevio.android.kotlin.screen.model.input.InputEvent
import se.caldevio.android.kotlin.screen.model.input.InputPart
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.screen.model.validation.ValidatablePart
import se.caldevio.android.kotlin.screen.model.validation.ValidationResult
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.util.SingleLiveEvent

/**
 * Loads a screen (from its resource, a pushed or an inline screen), keeps its parts and their
 * input values, and tells the fragment what to draw. Taps and input changes of the parts come
 * back here.
 */
open class ScreenViewModel(flexContext: FlexContext) : ActionViewModel(flexContext) {

    /**
     * What to draw: the screen, how its parts changed from the last one, and whether its load
     * action should run.
     */
    data class DrawInfo(
        val screen: Screen,
        val diffResult: DiffUtil.DiffResult?,
        val newScreenSimilarity: ScreenSimilarity?,
        val triggerOnLoadAction: Boolean
    ) {
        /**
         * FULL: the same parts; PARTIAL: the same part ids in the same order; NONE: other parts.
         */
        enum class ScreenSimilarity { FULL, PARTIAL, NONE }
    }

    data class Draw(val drawInfo: DrawInfo)

    /**
     * An input request waiting for an activity result with this request code.
     */
    data class RequestActionData(
        val activityResultRequestCode: Int,
        val inputAction: ScreenInputEvent.InputAction
    )

    /**
     * The server's answer to an uploaded photo: its id for the photo.
     */
    data class UploadResponse(val value: String)

    /**
     * Both are injected lazily and used only by uploadFile: one sends the photo, the other turns a
     * relative upload path into a full server url.
     */
    private val client: OkHttpClient by inject()
    private val appConfigManager: AppConfigManager by inject()
    /**
     * OkHttp calls back on its own threads, so upload results are posted through this handler;
     * LiveData values and part updates are then set on the main thread.
     */
    private val mainThread = Handler(Looper.getMainLooper())

    private val _draw = MutableLiveData<Draw>()
    val draw: LiveData<Draw>
        get() = _draw

    /**
     * Starts false and follows the resource setter: pull-to-refresh is offered only while there is
     * a resource that loadScreen can reload.
     */
    private val _swipeRefreshEnabled = MutableLiveData(false)
    val swipeRefreshEnabled: LiveData<Boolean>
        get() = _swipeRefreshEnabled

    /**
     * Carries the input actions that requestAction does not handle itself, for the fragment to
     * carry out.
     */
    private val _inputsRequestAction = SingleLiveEvent<ScreenInputEvent.InputAction>()
    val inputsRequestAction: LiveData<ScreenInputEvent.InputAction>
        get() = _inputsRequestAction

    private val _uploadedImageState = SingleLiveEvent<UploadedImageState>()
    val uploadedImageState: LiveData<UploadedImageState>
        get() = _uploadedImageState

    var requestActionData: RequestActionData? = null

    /**
     * Input values kept while the view is away (set on pause), put back into the next screen.
     */
    var savedStated: Map<String, Any> = mutableMapOf()

    /**
     * Holds every load and stream subscription for onDestroy. loading and stream keep the latest
     * one of each, so a new load or a resume can dispose of the previous one first.
     */
    private val disposables = CompositeDisposable()
    private var loading: Disposable? = null
    private var stream: Disposable? = null

    override var resource: se.caldevio.android.kotlin.common.network.BaseHttpCall<*>? = null
        set(value) {
            field = value
            _swipeRefreshEnabled.value = value != null
        }

    val isLoading: Boolean
        get() = viewState.value == Loading

    val isErrorState: Boolean
        get() = viewState.value is Error

    /**
     * Given to every part in prepareScreen, so taps reach handleActionEvent here and submit
     * actions are validated by this class.
     */
    private val actionListener = object : ScreenActionViewHolder.Listener {
        override fun onAction(actionEvent: ActionEvent) = handleActionEvent(actionEvent)
    }

    private val inputListener = object : ScreenInputEvent.Listener {
        override fun onInputUpdate(inputEvent: InputEvent) = this@ScreenViewModel.onInputUpdate(inputEvent)

        override fun requestAction(inputAction: ScreenInputEvent.InputAction) {
            // RemoveImage passes its imageId to the matching input's update, and only when the
            // action names an inputId. RetryFileUpload reruns a kept upload. Every other action
            // goes to the fragment through inputsRequestAction.
            when (inputAction) {
                is ScreenInputEvent.InputAction.RemoveImage -> inputAction.inputId?.let { inputId ->
                    updateInput(inputId, inputAction.imageId)
                }
                is ScreenInputEvent.InputAction.RetryFileUpload -> retryUpload(inputAction)
                else -> _inputsRequestAction.value = inputAction
            }
        }
    }

    /**
     * Files of uploads, by upload id, kept so that a failed one can be sent again.
     */
    private val uploadRequests = HashMap<String, () -> Unit>()

    /**
     * Main parts first, then the bottom panel's parts. reloadPart splits an index of this list
     * back into those two groups. The list is empty while no screen is set.
     */
    private val allParts: List<ScreenPart>
        get() = screen?.let { it.parts + (it.bottomPanel?.allParts ?: emptyList()) } ?: emptyList()

    private val inputParts: List<InputPart>
        get() = allParts.filterIsInstance<InputPart>()

    /**
     * A screen given as such (inline in a flex, or raw), not loaded from a resource.
     */
    fun setInlineScreen(screen: Screen) {
        // Clearing the resource also turns pull-to-refresh off and makes loadScreen return at
        // once.
        resource = null
        prepareScreen(screen)
    }

    /**
     * Shows a screen: wires its parts to this view model, puts back kept input values, and posts
     * what to draw. isNewScreen runs the load action of a screen pushed in place of the current.
     */
    fun prepareScreen(screen: Screen, isNewScreen: Boolean = false) {
        // The screen shown until now, read before it is replaced; it stays null for the first
        // screen.
        val old = this.screen
        val parts = screen.parts + (screen.bottomPanel?.allParts ?: emptyList())
        parts.forEach { part ->
            part.actionListener = actionListener
            (part as? InputPart)?.let { input ->
                input.inputEventListener = inputListener
                // Values saved in onPause are pushed into each input that names the same id, so
                // the user's entries survive a reload or a return to the view. savedStated is not
                // cleared here, so later screens get the same values.
                input.inputIds.filterNotNull().forEach { key ->
                    savedStated[key]?.let { value -> input.update(key, value) }
                }
            }
            (part as? BlocksPart)?.let { blocks ->
                Block.deepFlatten(blocks.content).filterIsInstance<Block.Button>().forEach { it.initializeStatus() }
            }
        }

        // Only the main parts are compared; the bottom panel is left out. Example: old ids [a, b]
        // and new ids [a, b] with a changed gives PARTIAL; new ids [a, c] give NONE; the first
        // screen gives null.
        val similarity = old?.let {
            when {
                it.parts == screen.parts -> DrawInfo.ScreenSimilarity.FULL
                it.parts.map { part -> part.id } == screen.parts.map { part -> part.id } -> DrawInfo.ScreenSimilarity.PARTIAL
                else -> DrawInfo.ScreenSimilarity.NONE
            }
        }
        val animate = screen.diffAnimation == DiffAnimation.BY_ITEM || screen.diffAnimation == DiffAnimation.CROSS_FADE
        // A diff is computed only when there is an earlier screen and the animation is BY_ITEM or
        // CROSS_FADE; ScreenDiff receives the new screen first and the old one second.
        val diff = if (old != null && animate) DiffUtil.calculateDiff(ScreenFragment.ScreenDiff(screen, old)) else null

        // Set after the comparisons, which need the old value, and before the post, so observers
        // of draw already find the new screen here.
        this.screen = screen
        // The load action runs for the first screen shown, or when the caller marks the screen as
        // new. A refreshed copy of the current screen does not run it again.
        _draw.value = Draw(DrawInfo(screen, diff, similarity, old == null || isNewScreen))
        // Empty only when neither the main list nor the bottom panel has any part.
        _viewState.value = if (parts.isEmpty()) Empty else Idle
    }

    /**
     * Loads the screen of the resource: the cached copy first, then the server's.
     */
    fun loadScreen() {
        val call = resource ?: return
        // Loading is shown only when nothing is on screen yet; a reload keeps the current screen
        // visible.
        if (screen == null) _viewState.value = Loading
        // Drops the earlier load, so only the latest load's events reach handleScreenEvent.
        loading?.dispose()
        loading = ScreenManager.get().load(call, flexContext)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> handleScreenEvent(event) }
            .also { disposables.add(it) }
    }

    fun reload() = loadScreen()

    /**
     * The flex moved this screen to another call.
     */
    open fun onChange(httpCall: FlexHttpCall) {
        resource = httpCall
        loadScreen()
    }

    open fun onResume(reloadOnShow: Boolean) {
        stream?.dispose()
        // Only screen events for this view model's resource are passed on. The old stream is
        // disposed first, so repeated resumes leave at most one subscription.
        stream = ScreenManager.get().screenStream
            .filter { it.resource == resource }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> handleScreenEvent(event) }
            .also { disposables.add(it) }
        // Loads when a resource is set but nothing is shown yet, or on every show when the caller
        // asks for reloadOnShow.
        if ((screen == null && resource != null) || reloadOnShow) loadScreen()
    }

    fun onPause() {
        // Saves the current value of every input id of every input part; inputs without a value
        // are left out by getInputsPayload.
        savedStated = getInputsPayload(inputParts.flatMap { it.inputIds }.filterNotNull())
        // Only the stream stops here; a running load keeps going and can still draw.
        stream?.dispose()
    }

    open fun onDestroy() {
        // clear disposes of every subscription but leaves the container usable, so a later
        // onResume or load can still add to it.
        disposables.clear()
    }

    private fun handleScreenEvent(event: ScreenViewModelEvent) {
        val newScreen = event.screen
        // A screen takes priority. Without one, an Error state is shown, and any other state is
        // shown only when there is no completion. When an event has both a screen and a
        // completion, the screen is drawn and the completion below then sets Idle, even over
        // Empty.
        when {
            newScreen != null -> prepareScreen(newScreen)
            event.state is Error -> _viewState.value = event.state
            event.complete == null -> _viewState.value = event.state
        }
        event.complete?.let { complete ->
            _viewState.value = Idle
            when (complete.type) {
                CompletionType.RELOAD -> {
                    // A new path replaces the resource, which also enables pull-to-refresh, before
                    // the screen is loaded again from it.
                    complete.newResourcePath?.let { resource = FlexHttpCall(it) }
                    reload()
                }
                CompletionType.FINISH -> post(ActionType.Finish)
                CompletionType.RELAUNCH -> post(ActionType.Relaunch)
                CompletionType.ACTION -> complete.completionAction?.let { handleActionEvent(ActionEvent(action = it)) }
                null -> Unit
            }
        }
    }

    override fun handleActionEvent(actionEvent: ActionEvent) {
        val action = actionEvent.action
        // A submit is tracked and then validated before it is sent. The index of the first invalid
        // part is dropped on this path. Every other action goes to ActionViewModel.
        if (action is SubmitInputsAction) {
            action.snowplowTracker?.let { SnowplowTracker.get().track(it) }
            action.data?.let { submitValidated(it) }
        } else {
            super.handleActionEvent(actionEvent)
        }
    }

    /**
     * Stores a new input value, validates it, and redraws the parts whose look depends on it
     * (buttons enabled by that input).
     */
    fun onInputUpdate(inputEvent: InputEvent) {
        // Stores the value first, so every part holds the new value before any button is redrawn.
        updateInput(inputEvent.inputId, inputEvent.value)
        // Every part that checks the input validates it; all of them must find it valid. With none,
        // the event's own verdict counts.
        val verdicts = inputParts.filterIsInstance<ValidatablePart>()
            .filter { it.needsValidation(inputEvent.inputId) }
            .map { it.validate(inputEvent.inputId, inputEvent.value) is ValidationResult.Valid }
        // Example: if two parts check the input and one finds it invalid, valid is false. If no
        // part checks it, the event's own isValid is used.
        val valid = if (verdicts.isEmpty()) inputEvent.isValid else verdicts.all { it }
        allParts.forEachIndexed { index, part ->
            if (part !is BlocksPart) return@forEachIndexed
            // Blocks are flattened, including nested ones. map runs before any, so every button
            // gets updateEnabled; any on its own would stop at the first change.
            val changed = Block.deepFlatten(part.content).filterIsInstance<Block.Button>()
                .map { it.updateEnabled(inputEvent.inputId, valid) }
                .any { it }
            // The index is a position in allParts; reloadPart turns it into a main or bottom-panel
            // position.
            if (changed) reloadPart(index)
        }
    }

    private fun updateInput(inputId: String, value: Any?) {
        // Every input part that names the id gets the value; when none does, nothing changes.
        inputParts.filter { it.inputIds.contains(inputId) }.forEach { it.update(inputId, value) }
    }

    private fun reloadPart(index: Int) {
        val mainCount = screen?.parts?.size ?: 0
        // Example: with 3 main parts, index 4 becomes bottom-panel part 1, and index 2 stays main
        // part 2.
        val partToReload = if (index < mainCount) {
            ActionType.PartToReload(index, false)
        } else {
            ActionType.PartToReload(index - mainCount, true)
        }
        post(ActionType.Reload(partToReload))
    }

    /**
     * The values of the named inputs, by input id; inputs without a value are left out.
     */
    override fun getInputsPayload(inputIds: List<String>): Map<String, Any> =
        inputIds.mapNotNull { inputId ->
            inputParts.filter { it.inputIds.contains(inputId) }
                .firstNotNullOfOrNull { it.value(inputId) }
                ?.let { inputId to it }
        }.toMap()

    /**
     * Submits the flex's inputs when they are valid. Returns the index of the first invalid part,
     * to scroll to, or -1 when the inputs were sent.
     */
    fun submit(flexSubmitInputs: ActionType.FlexSubmitInputs): Int =
        submitValidated(
            SubmitInputsParameters(
                flexSubmitInputs.endpoint,
                flexSubmitInputs.inputIds,
                flexSubmitInputs.loading.orEmpty()
            )
        )

    private fun submitValidated(parameters: SubmitInputsParameters): Int {
        var firstInvalid = -1
        allParts.forEachIndexed { index, part ->
            if (part !is ValidatablePart) return@forEachIndexed
            // Only the ids this part owns are checked, with isSubmit set. A part with none of the
            // requested ids passes.
            val invalid = parameters.inputIds.filter { part.inputIds.contains(it) }
                .map { part.validate(it, part.value(it), isSubmit = true) }
                .any { it is ValidationResult.Invalid }
            if (invalid) {
                // Every invalid part is redrawn to show its error, not only the first. Example:
                // parts 1 and 3 invalid gives two reloads, returns 1 and sends nothing.
                reloadPart(index)
                if (firstInvalid == -1) firstInvalid = index
            }
        }
        if (firstInvalid == -1) submitInputs(parameters)
        return firstInvalid
    }

    fun handleApiError(apiError: APIError) {
        // An error the API supplied in vlError is shown as it is; otherwise a localised generic
        // error that keeps the APIError.
        _viewState.value = apiError.vlError?.let { Error(it) } ?: Error(
            title = language.getString("error"),
            message = language.getString("generic_error"),
            apiError = apiError
        )
    }

    fun onBottomButtonClick() {
        // Does nothing without a screen, a bottom action or its action.
        screen?.bottomAction?.action?.let { handleActionEvent(ActionEvent(action = it)) }
    }

    /**
     * Uploads a picked photo (multipart, the endpoint's body as form fields and the photo as
     * "file") and records its state in the input, so the part shows it uploading, failed or done.
     */
    fun uploadFile(
        uploadPayloadId: String?,
        uploadUrl: FlexHttpCall,
        file: File,
        id: String,
        uploadStartedTracker: CustomStructuredEvent?,
        uploadFailedTracker: CustomStructuredEvent?,
        uploadDoneTracker: CustomStructuredEvent?
    ) {
        // Without a payload id there is no input to record a state in, so nothing is sent.
        val inputId = uploadPayloadId ?: return
        // Keeps a rerun with the same arguments under the upload id for retryUpload. Each call
        // replaces it, and only a success removes it.
        uploadRequests[id] = {
            uploadFile(inputId, uploadUrl, file, id, uploadStartedTracker, uploadFailedTracker, uploadDoneTracker)
        }
        uploadStartedTracker?.let { SnowplowTracker.get().track(it) }
        setUploadState(inputId, UploadedImageState.Uploading(id, file))

        val form = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            // Only a JSON object body becomes form fields. Primitives are sent as their string and
            // anything else as JSON text; for example {"a":1,"b":{"c":2}} gives a=1 and b={"c":2}.
            uploadUrl.body?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet()?.forEach { (key, value) ->
                addFormDataPart(key, if (value.isJsonPrimitive) value.asString else value.toString())
            }
            // The photo is always sent as image/jpeg under its own file name.
            addFormDataPart("file", file.name, file.asRequestBody("image/jpeg".toMediaType()))
        }.build()
        // An absolute url is used as given. Otherwise the configured server url for that path is
        // put in front of the path.
        val url = if (uploadUrl.url.startsWith("http")) uploadUrl.url else appConfigManager.getServerUrl(uploadUrl.url) + uploadUrl.url
        // Building the request throws on a malformed url. That case only marks the upload Failed,
        // without the failure tracker.
        val request = runCatching { Request.Builder().url(url).post(form).build() }.getOrElse {
            setUploadState(inputId, UploadedImageState.Failed(id, file))
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainThread.post { uploadFailed(inputId, id, file, uploadFailedTracker) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read only for a successful status, and use closes the response
                // either way. A read error counts as no body, and so as a failure.
                val text = try {
                    response.use { if (it.isSuccessful) it.body?.string() else null }
                } catch (e: IOException) {
                    null
                }
                // The body must parse as JSON with a non-null value; anything else counts as a
                // failed upload.
                val value = text?.let { runCatching { GsonInstance.default.fromJson(it, UploadResponse::class.java) }.getOrNull() }?.value
                mainThread.post {
                    if (value == null) {
                        uploadFailed(inputId, id, file, uploadFailedTracker)
                    } else {
                        uploadDoneTracker?.let { SnowplowTracker.get().track(it) }
                        // Once the upload succeeds, the kept rerun is dropped, so a later retry of
                        // this id does nothing.
                        uploadRequests.remove(id)
                        setUploadState(inputId, UploadedImageState.Success(id, ImageUploadInputPart.UploadedImage(file, value)))
                    }
                }
            }
        })
    }

    private fun uploadFailed(inputId: String, id: String, file: File, tracker: CustomStructuredEvent?) {
        tracker?.let { SnowplowTracker.get().track(it) }
        setUploadState(inputId, UploadedImageState.Failed(id, file))
    }

    private fun retryUpload(inputAction: ScreenInputEvent.InputAction.RetryFileUpload) {
        uploadRequests[inputAction.imageId]?.invoke()
    }

    private fun setUploadState(inputId: String, state: UploadedImageState) {
        // The state goes into the input and out as an event. Only the first image upload part for
        // this input is redrawn; if there is none, nothing is redrawn.
        updateInput(inputId, state)
        _uploadedImageState.value = state
        allParts.indexOfFirst { it is ImageUploadInputPart && it.inputId == inputId }
            .takeIf { it >= 0 }
            ?.let { reloadPart(it) }
    }
}

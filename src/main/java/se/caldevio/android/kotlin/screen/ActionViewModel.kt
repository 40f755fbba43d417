/*
 * Turns a screen's actions into instructions for the screen, each wrapped with the current screen,
 * or carries out HTTP actions and input submissions itself through ScreenManager. Instructions go
 * out on screenState and loading or error states on viewState, both write-protected behind their
 * read-only getters. A submission's reply action goes back through handleActionEvent, so server
 * answers use the same dispatch as taps. Subclasses set resource and screen before actions arrive
 * and override getInputsPayload to supply input values.
 */
package se.caldevio.android.kotlin.screen

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.screen.event.Error
import se.caldevio.android.kotlin.screen.event.Idle
import se.caldevio.android.kotlin.screen.event.Loading
import se.caldevio.android.kotlin.screen.event.ViewState
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.action.ActionListAction
import se.caldevio.android.kotlin.screen.model.action.ActionType
import se.caldevio.android.kotlin.screen.model.action.AlertAction
import se.caldevio.android.kotlin.screen.model.action.BackAction
import se.caldevio.android.kotlin.screen.model.action.DismissAction
import se.caldevio.android.kotlin.screen.model.action.EmptyAction
import se.caldevio.android.kotlin.screen.model.action.FlexHttpCallAction
import se.caldevio.android.kotlin.screen.model.action.FlexNavigationAction
import se.caldevio.android.kotlin.screen.model.action.FlexStartHttpCallAction
import se.caldevio.android.kotlin.screen.model.action.FlexSubmitInputsAction
import se.caldevio.android.kotlin.screen.model.action.FlowAction
import se.caldevio.android.kotlin.screen.model.action.ForgetDeviceAction
import se.caldevio.android.kotlin.screen.model.action.HttpAction
import se.caldevio.android.kotlin.screen.model.action.OpenPdfAction
import se.caldevio.android.kotlin.screen.model.action.ReloadAction
import se.caldevio.android.kotlin.screen.model.action.SSOLoginAction
import se.caldevio.android.kotlin.screen.model.action.SearchAction
import se.caldevio.android.kotlin.screen.model.action.SpringDetailsAction
import se.caldevio.android.kotlin.screen.model.action.StoreReviewAction
import se.caldevio.android.kotlin.screen.model.action.SubmitInputsAction
import se.caldevio.android.kotlin.screen.model.action.SubmitPasswordAction
import se.caldevio.android.kotlin.screen.model.action.UpdateSessionAction
import se.caldevio.android.kotlin.screen.model.action.UrlAction
import se.caldevio.android.kotlin.screen.model.action.VideoAction
import se.caldevio.android.kotlin.screen.model.action.ViewAction
import se.caldevio.android.kotlin.screen.model.action.ViewImageAction
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.SingleLiveEvent

/**
 * Works out what each action of a screen means and tells the screen (screenState) what to do, or
 * does it itself (HTTP calls, submitted inputs). Screen view models build on it.
 */
abstract class ActionViewModel(val flexContext: FlexContext) : ViewModel(), KoinComponent {

    /**
     * What the screen is to do, with the screen it applies to.
     */
    data class ScreenState(
        val action: ActionType,
        val screen: Screen? = null
    )

    /**
     * The answer to an action's HTTP call: the action to run when it is done, if any.
     */
    data class HttpCallResponse(
        val completionAction: Action? = null
    )

    /**
     * Resolved lazily by Koin on first use, so only the error path needs a Language binding to
     * exist.
     */
    protected val language: Language by inject()

    /**
     * The call the screen comes from; HTTP actions report back against it.
     */
    open var resource: BaseHttpCall<*>? = null

    /**
     * Attached to every posted ScreenState; when it is null, the state is still posted with a null
     * screen.
     */
    open var screen: Screen? = null

    @Suppress("PropertyName")
    protected val _screenState = SingleLiveEvent<ScreenState>()
    /**
     * Observers see only this read-only view; posting goes through post so each state carries the
     * current screen.
     */
    val screenState: LiveData<ScreenState>
        get() = _screenState

    @Suppress("PropertyName")
    protected val _viewState = MutableLiveData<ViewState>()
    /**
     * Read-only view of _viewState; only this class and its subclasses can set it.
     */
    val viewState: LiveData<ViewState>
        get() = _viewState

    /**
     * Sends the action's tracker event, if any, before dispatching, so tracking happens even when
     * the action then does nothing.
     */
    open fun handleActionEvent(actionEvent: ActionEvent) {
        val action = actionEvent.action
        action.snowplowTracker?.let { SnowplowTracker.get().track(it) }
        // An action whose needed data is null is dropped with no post. For example, a ViewAction
        // whose data.value is null posts nothing. ActionList and Alert still post when resource is
        // null, with a null url. HttpAction needs resource and is ignored without one. Unknown
        // types are only logged.
        when (action) {
            is EmptyAction -> post(ActionType.NoOp)
            is ReloadAction -> post(ActionType.Reload())
            is DismissAction -> post(ActionType.Dismiss)
            is BackAction -> post(ActionType.OnBackPressed)
            is StoreReviewAction -> post(ActionType.StoreReview)
            is ForgetDeviceAction -> post(ActionType.ForgetDevice)
            is ViewAction -> action.data.value?.let { post(ActionType.View(it)) }
            is SpringDetailsAction -> action.data.value?.let { post(ActionType.SpringDetails(it)) }
            is UrlAction -> action.data.value?.let { post(ActionType.URL(it)) }
            is FlowAction -> action.data.value?.let { post(ActionType.Flow(it)) }
            is ViewImageAction -> post(ActionType.ViewImage(action.image))
            is ActionListAction -> action.data?.let { post(ActionType.ActionList(resource?.url, it)) }
            is AlertAction -> action.data?.let { post(ActionType.Alert(resource?.url, it)) }
            is SearchAction -> post(ActionType.Search(action.data))
            is UpdateSessionAction -> post(ActionType.UpdateSession(action.data))
            is VideoAction -> post(ActionType.Video(action.data))
            is FlexStartHttpCallAction -> action.data?.let { post(ActionType.FlexStart(it)) }
            is FlexNavigationAction -> action.data?.let { post(ActionType.Flex(it)) }
            is FlexHttpCallAction -> action.data?.let { post(ActionType.FlexHttpCallAction(it)) }
            is FlexSubmitInputsAction -> action.data?.let {
                // The nested fields are copied out so the screen gets endpoint, input ids and the
                // loading flag without the parameters object.
                post(ActionType.FlexSubmitInputs(it.endpoint, it.inputIds, it.loading))
            }
            is SubmitPasswordAction -> action.data?.let {
                post(ActionType.SubmitPassword(it.passwordInputId, it.submitEndpoint))
            }
            is OpenPdfAction -> action.data.httpCall?.let { post(ActionType.OpenPdf(action.data.title, it)) }
            is SSOLoginAction -> action.data?.let { post(ActionType.SSOLogin(it)) }
            is HttpAction -> resource?.let { ScreenManager.get().handleHttp(it, action) }
            is SubmitInputsAction -> action.data?.let { submitInputs(it) }
            else -> RemoteLog.e("SCREEN", "No handling for action ${action.type}")
        }
    }

    protected fun post(action: ActionType) {
        // Setting value directly means this must run on the main thread.
        _screenState.value = ScreenState(action, screen)
    }

    /**
     * The current values of the named inputs; a screen with inputs overrides this.
     */
    open fun getInputsPayload(inputIds: List<String>): Map<String, Any> = emptyMap()

    /**
     * Posts the named inputs to the endpoint and runs the action the server answers with.
     */
    protected fun submitInputs(submitInputsParameters: SubmitInputsParameters) {
        // Loading is shown only when the parameters ask for it; otherwise the view state is left
        // as it is while the call runs.
        if (submitInputsParameters.loading()) _viewState.value = Loading
        // Both callbacks set LiveData values directly, so ScreenManager must invoke them on the
        // main thread. On success the state goes back to Idle even if no Loading was set. On error
        // the state is replaced by an Error.
        ScreenManager.get().submitInputs(
            submitInputsParameters,
            getInputsPayload(submitInputsParameters.inputIds),
            onSuccess = { response ->
                _viewState.value = Idle
                response.action?.let { handleInputSubmitAction(it) }
            },
            onError = { error -> handleInputsSubmitError(error, submitInputsParameters) }
        )
    }

    open fun handleInputSubmitAction(action: Action) {
        // Wrapping the reply in an ActionEvent without a view feeds it back into
        // handleActionEvent. A reply that is itself a SubmitInputsAction therefore starts another
        // submission.
        handleActionEvent(ActionEvent(action = action))
    }

    open fun handleInputsSubmitError(it: APIError, submitInputsParameters: SubmitInputsParameters) {
        // A server-supplied vlError gives an Error with its own title and message. Otherwise the
        // generic localized "error"/"generic_error" texts are shown, and the APIError is kept for
        // the observer.
        _viewState.value = it.vlError?.let { vlError -> Error(vlError) } ?: Error(
            title = language.getString("error"),
            message = language.getString("generic_error"),
            apiError = it
        )
    }
}

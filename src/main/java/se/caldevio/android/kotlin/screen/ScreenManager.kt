/*
 * Loads server-defined screens and runs the HTTP actions they declare, turning each result into a
 * ScreenViewModelEvent. load returns an Observable whose events come from ScreenLoader callbacks.
 * handleHttp and its per-method helpers publish to the shared screenStream instead, so a caller
 * must listen to both to see every state. Every HTTP action first publishes Loading, then either
 * Idle with a Complete or an Error state. The two private update overloads differ only in where
 * the event goes: one load emitter or screenStream.
 */
package se.caldevio.android.kotlin.screen

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.subjects.PublishSubject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.screen.event.Error
import se.caldevio.android.kotlin.screen.event.Idle
import se.caldevio.android.kotlin.screen.event.Loading
import se.caldevio.android.kotlin.screen.event.ScreenViewModelEvent
import se.caldevio.android.kotlin.screen.event.ViewState
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.screen.model.action.HttpAction
import se.caldevio.android.kotlin.screen.model.action.SubmitInputsParameters
import se.caldevio.android.kotlin.util.Language

class ScreenManager : KoinComponent {
    private val language: Language by inject()
    private val loader = ScreenLoader()
    /**
     * Hot subject with no replay: events from handleHttp reach only observers subscribed when they
     * are published.
     */
    val screenStream: PublishSubject<ScreenViewModelEvent> = PublishSubject.create()

    companion object {
        private val instance = ScreenManager()
        fun get() = instance
    }

    fun load(
        resource: BaseHttpCall<*>,
        flexContext: FlexContext
    ): Observable<ScreenViewModelEvent> {
        // The work starts anew for each subscriber, and an empty url emits nothing. Nothing here
        // completes the stream, so a cached and then a refreshed screen can both arrive as
        // separate Idle events.
        return Observable.create { subscriber ->
            if (resource.url.isEmpty()) return@create

            // load screen
            loadScreen(subscriber, resource, flexContext)
        }
    }

    /**
     * Posts the inputs wrapped in a SubmitInputsRequest to the endpoint from the parameters, and
     * hands the parsed response or the APIError straight to the caller; unlike handleHttp it
     * publishes no screen events.
     */
    fun submitInputs(
        submitInputsParameters: SubmitInputsParameters,
        payload: Map<String, Any>,
        onSuccess: (SubmitInputsResponse) -> Unit,
        onError: (APIError) -> Unit
    ) {
        HTTP.post(submitInputsParameters.endpoint)
            .body(body = SubmitInputsRequest(inputs = payload))
            .request(SubmitInputsResponse::class.java,
                onSuccess = { response -> onSuccess(response) },
                onError = { error -> onError(error) }
            )
    }

    private fun loadScreen(
        emitter: ObservableEmitter<ScreenViewModelEvent>,
        resource: BaseHttpCall<*>,
        flexContext: FlexContext
    ) {
        // A failure emits a generic localized Error with no screen attached.
        loader.get(
            resource = resource,
            flexContext = flexContext,
            cacheRead = { cachedScreen ->
                update(emitter, resource, Idle, cachedScreen)
            },
            refresh = { remoteScreen ->
                update(emitter, resource, Idle, remoteScreen)
            },
            error = { apiError ->
                update(
                    emitter,
                    resource,
                    Error(
                        title = language.getString("error"),
                        message = language.getString("generic_error"),
                        apiError = apiError
                    )
                )
            }
        )
    }

    /**
     * Sends to the emitter of one load subscription, not to screenStream.
     */
    private fun update(
        emitter: ObservableEmitter<ScreenViewModelEvent>,
        resource: BaseHttpCall<*>,
        state: ViewState,
        screen: Screen? = null,
        complete: ScreenViewModelEvent.Complete? = null
    ) {
        emitter.onNext(buildScreenViewModel(resource, state, screen, complete))
    }

    /**
     * Publishes to screenStream, which every handleHttp outcome uses.
     */
    private fun update(
        resource: BaseHttpCall<*>,
        state: ViewState,
        screen: Screen? = null,
        complete: ScreenViewModelEvent.Complete? = null
    ) {
        val event = buildScreenViewModel(resource, state, screen, complete)

        screenStream.onNext(event)
    }

    /**
     * Screen and complete stay null when not given; a Loading event, for example, carries neither.
     */
    private fun buildScreenViewModel(
        resource: BaseHttpCall<*>,
        state: ViewState,
        screen: Screen?,
        complete: ScreenViewModelEvent.Complete?
    ) = ScreenViewModelEvent(resource, state).apply {
        this.screen = screen
        this.complete = complete
    }

    fun clear() {
        ScreenCache.clear()
    }

    fun handleHttp(resource: BaseHttpCall<*>, httpAction: HttpAction?) {
        // A null action, or one without data, does nothing and publishes no Loading event.
        val actionData = httpAction?.data ?: return
        // Method names must match these lowercase strings exactly; any other value, such as
        // "POST", falls through and nothing is sent or published.
        when (actionData.method) {
            "delete" -> return doDelete(actionData, resource)
            "get" -> return doGet(actionData, resource)
            "put" -> return doPut(actionData, resource)
            "post" -> return doPost(actionData, resource)
            "patch" -> return doPatch(actionData, resource)
        }
    }

    private fun doPost(httpActionData: HttpAction.Data, resource: BaseHttpCall<*>) {
        // Loading is published before the request starts, so observers see it ahead of the
        // Complete or Error event.
        update(resource, Loading)
        HTTP.post(path = httpActionData.path)
            .body(body = httpActionData.body)
            .request(onSuccess = {
                handleHttpResponse(resource, httpActionData)
            }, onError = { apiError ->
                handleHttpError(resource, apiError, httpActionData)
            })
    }

    private fun doPatch(httpActionData: HttpAction.Data, resource: BaseHttpCall<*>) {
        update(resource, Loading)
        HTTP.patch(path = httpActionData.path)
            .body(body = httpActionData.body)
            .request(onSuccess = {
                handleHttpResponse(resource, httpActionData)
            }, onError = { apiError ->
                handleHttpError(resource, apiError, httpActionData)
            })
    }

    private fun doPut(httpActionData: HttpAction.Data, resource: BaseHttpCall<*>) {
        update(resource, Loading)
        HTTP.put(path = httpActionData.path)
            .body(body = httpActionData.body)
            .request(onSuccess = {
                handleHttpResponse(resource, httpActionData)
            }, onError = { apiError ->
                handleHttpError(resource, apiError, httpActionData)
            })
    }

    /**
     * Delete and get send no body, even when the action data carries one.
     */
    private fun doDelete(httpActionData: HttpAction.Data, resource: BaseHttpCall<*>) {
        update(resource, Loading)
        HTTP.delete(path = httpActionData.path)
            .request(onSuccess = {
                handleHttpResponse(resource, httpActionData)
            }, onError = { apiError ->
                handleHttpError(resource, apiError, httpActionData)
            })
    }

    private fun doGet(httpActionData: HttpAction.Data, resource: BaseHttpCall<*>) {
        update(resource, Loading)
        HTTP.get(path = httpActionData.path)
            .request(onSuccess = {
                handleHttpResponse(resource, httpActionData)
            }, onError = { apiError ->
                handleHttpError(resource, apiError, httpActionData)
            })
    }

    /**
     * The response body is ignored; observers learn only that the call succeeded and, through
     * Complete, the completion type, new resource path and completion action from the action data.
     */
    private fun handleHttpResponse(
        resource: BaseHttpCall<*>,
        httpActionData: HttpAction.Data
    ) {
        update(
            resource = resource,
            state = Idle,
            complete = ScreenViewModelEvent.Complete(
                type = httpActionData.completionType,
                newResourcePath = httpActionData.newResource,
                completionAction = httpActionData.completionAction
            )
        )
    }

    private fun handleHttpError(
        resource: BaseHttpCall<*>,
        error: APIError,
        httpActionData: HttpAction.Data
    ) {
        // Only method and path are logged, not the body or the error itself.
        RemoteLog.e("HTTP_ERROR", "HTTP method: ${httpActionData.method}, path: ${httpActionData.path}")
        val vlError = error.vlError
        // A vlError from the server is shown as it is; otherwise the same generic localized title
        // and message as a failed screen load are used, with the APIError attached.
        val state = if (vlError != null) {
            Error(vlError)
        } else {
            Error(
                title = language.getString("error"),
                message = language.getString("generic_error"),
                apiError = error
            )
        }
        update(
            resource = resource,
            state = state
        )
    }
}

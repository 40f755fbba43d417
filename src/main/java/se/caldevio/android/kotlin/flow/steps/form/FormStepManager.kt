/*
 * Keeps one shared record per form path of whether a request is in flight and which endpoint the
 * form submits to, and exposes loading and submitting as Observables of FormStepContent events.
 * load fetches the step JSON, stores the submit endpoint it contains, and emits FormContentLoaded
 * with the parsed form, or with null on any failure. submit depends on an earlier successful load
 * for the same path, because it reads the stored endpoint, and it reports its outcome as
 * FormContentSubmitted. Both flows emit FormContentState whenever the loading flag changes, and
 * clear drops the stored records.
 */
package se.caldevio.android.kotlin.flow.steps.form

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import org.json.JSONObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.userdetails.model.UserDetailsForm
import se.caldevio.android.kotlin.util.string

class FormStepManager {

    companion object {
        /**
         * The single shared instance lets the fragments that load and submit a path see the same
         * state map.
         */
        private val instance = FormStepManager()
        fun get() = instance
    }

    /**
     * Each entry is keyed by path and keeps its submit endpoint only after a successful load; the
     * entry remains until clear is called.
     */
    private val state = mutableMapOf<String, FormStepContent.FormContentState>()

    fun load(path: String): Observable<FormStepContent> {
        return Observable.create { emitter ->
            if (isLoading(path)) {
                return@create
            }

            set(emitter, FormStepContent.FormContentState(path, true))

            HTTP.get(path).request(JsonObject::class.java,
                {
                    // The Gson response is re-read as an org.json object through its string form,
                    // because the parsing helpers below take org.json.
                    handleLoadResult(emitter, path, JSONObject(it.toString()))
                },
                {
                    onLoadError(emitter, path)
                })
        }
    }

    private fun handleLoadResult(emitter: ObservableEmitter<FormStepContent>, path: String, json: JSONObject?) {
        if (json == null) {
            onLoadError(emitter, path)
            return
        }

        // Without an endpoint the form could never be submitted, so a parsed form alone still
        // counts as a load error.
        val submitEndpoint = json.string("submit_endpoint")
        if (submitEndpoint == null) {
            onLoadError(emitter, path)
            return
        }

        val form = UserDetailsForm.from(json.optJSONObject("form"))
        if (form == null) {
            onLoadError(emitter, path)
            return
        }

        set(emitter, FormStepContent.FormContentState(path, false, submitEndpoint))
        emitter.onNext(FormStepContent.FormContentLoaded(path, form))
    }

    private fun onLoadError(emitter: ObservableEmitter<FormStepContent>, path: String) {
        set(emitter, FormStepContent.FormContentState(path, false))
        // A null form is how subscribers learn that the load failed.
        emitter.onNext(FormStepContent.FormContentLoaded(path, null))
    }

    fun submit(path: String, form: UserDetailsForm): Observable<FormStepContent> {
        return Observable.create { emitter ->
            val state: FormStepContent.FormContentState = state[path] ?: run {
                postSubmitError(emitter, path)
                return@create
            }

            val submitEndpoint = state.submitEndpoint ?: kotlin.run {
                postSubmitError(emitter, path)
                return@create
            }

            if (state.loading) {
                return@create
            }

            // The stored object is mutated in place, so isLoading sees the change at once.
            state.loading = true
            emitter.onNext(state)

            try {
                // The form's JSON is converted to a Gson JsonObject through its string form, since
                // the POST body is built from Gson.
                val json = JsonParser().parse(form.asJson().toString()).asJsonObject
                postForm(emitter, path, json, submitEndpoint)
            } catch (exception: Exception) {
                RemoteLog.e("JSON", "Could not parse JSONObject $exception")
                state.loading = false
                emitter.onNext(state)
                postSubmitError(emitter, path, APIError.unknown)
            }
        }
    }

    private fun postForm(emitter: ObservableEmitter<FormStepContent>,
                         path: String,
                         json: JsonObject,
                         url: String
    ) {
        HTTP.post(url).body(json).request(
            {
                // A safe call is used because clear may have removed the entry while the request
                // was running.
                this.state[path]?.loading = false
                emitter.onNext(FormStepContent.FormContentSubmitted(path, true))
            },
            {
                this.state[path]?.loading = false
                postSubmitError(emitter, path, it)
            })
    }

    private fun postSubmitError(emitter: ObservableEmitter<FormStepContent>,
                                path: String,
                                error: APIError? = null) {
        emitter.onNext(FormStepContent.FormContentSubmitted(path, false, error))
    }

    fun isLoading(path: String): Boolean {
        // A path with no entry counts as not loading.
        return this.state[path]?.loading ?: false
    }

    private fun set(emitter: ObservableEmitter<FormStepContent>, state: FormStepContent.FormContentState) {
        this.state[state.path] = state
        emitter.onNext(state)
    }

    fun clear(path: String) {
        this.state.remove(path)
    }

    fun clear() {
        this.state.clear()
    }
}

package se.caldevio.android.kotlin.flow.steps.sign

import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject
import java.util.concurrent.TimeUnit
import se.caldevio.android.kotlin.api.HTTP

/**
 * A single instance is shared through get(). It keeps one SignStepModel per step id: a signing is
 * started with `POST <endpoint>`, which gives the URL to launch and where to poll; when the user
 * is back from signing, the status is polled until it is complete, cancelled or failed, or until
 * MAX_POLLS pending answers (then the step is in ERROR, and a retry polls again).
 */
class SignStepManager {

    private val models = mutableMapOf<String, SignStepModel>()

    /**
     * Starts the signing of the step, or, once started, polls its status. While a start or a poll
     * is under way the model is only reported again.
     */
    fun load(stepId: String, content: SignStepContent?): Observable<SignStep> = Observable.create { emitter ->
        val model = model(stepId)
        when {
            content == null -> finish(emitter, model, State.ERROR)
            model.state == State.LOADING -> {
                emitter.onNext(model)
                emitter.onComplete()
            }
            model.request == null -> start(emitter, model, content)
            else -> poll(emitter, model, 0)
        }
    }

    /**
     * The signing URL has been handed on (or could not be opened here): polls the status right
     * away, as the signing may be done elsewhere. A step not yet started is loaded instead.
     */
    fun didLaunch(stepId: String, content: SignStepContent?): Observable<SignStep> {
        val model = model(stepId)
        if (model.request == null || model.state == State.LOADING) {
            return load(stepId, content)
        }
        return Observable.create { emitter -> poll(emitter, model, 0) }
    }

    @Synchronized
    fun clear(stepId: String) {
        models.remove(stepId)
    }

    @Synchronized
    fun isLoading(stepId: String): Boolean = models[stepId]?.state == State.LOADING

    private fun start(emitter: ObservableEmitter<SignStep>, model: SignStepModel, content: SignStepContent) {
        model.state = State.LOADING
        emitter.onNext(model)
        HTTP.post(content.endpoint).body(JsonObject()).request(
            JsonObject::class.java,
            {
                val request = SignRequest.from(JSONObject(it.toString()))
                if (request == null) {
                    finish(emitter, model, State.ERROR)
                } else {
                    model.request = request
                    model.state = State.IDLE
                    emitter.onNext(model)
                    emitter.onNext(SignStepLaunch(model.stepId, request.url))
                    emitter.onComplete()
                }
            },
            { finish(emitter, model, State.ERROR) }
        )
    }

    private fun poll(emitter: ObservableEmitter<SignStep>, model: SignStepModel, polls: Int) {
        val request = model.request ?: return finish(emitter, model, State.ERROR)
        if (emitter.isDisposed) {
            model.state = State.IDLE
            return
        }
        model.polls = polls
        if (model.state != State.LOADING) {
            model.state = State.LOADING
            emitter.onNext(model)
        }
        HTTP.get(request.statusEndpoint).request(
            JsonObject::class.java,
            {
                val response = SignResponse.from(JSONObject(it.toString()))
                model.response = response
                when (response.status) {
                    SignResponse.Status.COMPLETE -> finish(emitter, model, State.DONE)
                    SignResponse.Status.CANCELLED -> {
                        model.request = null
                        model.state = State.IDLE
                        emitter.onNext(SignStepCancelledEvent(model.stepId, response.title, response.message))
                        emitter.onComplete()
                    }
                    SignResponse.Status.FAILED -> {
                        model.request = null
                        finish(emitter, model, State.ERROR)
                    }
                    SignResponse.Status.PENDING -> if (polls + 1 >= MAX_POLLS) {
                        finish(emitter, model, State.ERROR)
                    } else {
                        Schedulers.io().scheduleDirect({ poll(emitter, model, polls + 1) }, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS)
                    }
                }
            },
            { finish(emitter, model, State.ERROR) }
        )
    }

    private fun finish(emitter: ObservableEmitter<SignStep>, model: SignStepModel, state: State) {
        model.state = state
        emitter.onNext(model)
        emitter.onComplete()
    }

    @Synchronized
    private fun model(stepId: String): SignStepModel = models.getOrPut(stepId) { SignStepModel(stepId) }

    companion object {
        private const val MAX_POLLS = 60
        private const val POLL_INTERVAL_MS = 2000L

        private val instance = SignStepManager()

        fun get(): SignStepManager = instance
    }
}

package se.caldevio.android.kotlin.flow

import android.net.Uri
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import org.json.JSONObject
import se.caldevio.android.kotlin.common.gson.GsonInstances
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.flow.event.FlowStepPrimaryActionEvent
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.form.FormStepManager

/**
 * Loads a flow's state from the server. A flow is loaded by its call (URL flows and flex nodes)
 * or by its id (GET /api/view/flow/<id>); with a step on screen, ?step=<step id> asks for what
 * follows it. The answer is {state: "completed"|other, step?, navigation?}.
 */
class FlowManager {

    companion object {
        private val instance = FlowManager()
        fun get() = instance
    }

    val flowStepPrimaryActionEventSubject: PublishSubject<FlowStepPrimaryActionEvent> = PublishSubject.create()

    /**
     * Flows with a load under way; a second load of the same flow waits for the first.
     */
    private val loading = mutableSetOf<String>()

    fun load(flowId: String, stepId: String?, call: FlexHttpCall?, flexContext: FlexContext? = null): Observable<FlowEvent> {
        return Observable.create { emitter ->
            synchronized(loading) {
                if (!loading.add(flowId)) {
                    emitter.onComplete()
                    return@create
                }
            }
            emitter.onNext(FlowEvent(flowId, FlowState.LOADING))

            val baseCall = call ?: FlexHttpCall("/api/view/flow/$flowId")
            val flowCall = stepId?.let { baseCall.appendingQuery("step=" + Uri.encode(it)) } ?: baseCall
            val failed = {
                done(flowId)
                emitter.onNext(FlowEvent(flowId, FlowState.ERROR))
                emitter.onComplete()
            }
            // A call or an answer that throws ends the load as an error, so the flow can load again.
            try {
                flowCall.execute(null, JsonObject::class.java, flexContext, { json ->
                    val event = runCatching { eventFrom(flowId, json) }.getOrNull() ?: return@execute failed()
                    done(flowId)
                    emitter.onNext(event)
                    emitter.onComplete()
                }, { failed() })
            } catch (e: RuntimeException) {
                failed()
            }
        }
    }

    private fun done(flowId: String) = synchronized(loading) { loading.remove(flowId) }

    /**
     * A completed flow may name where to go next; any other state needs a readable step.
     */
    private fun eventFrom(flowId: String, json: JsonObject): FlowEvent {
        if (json.get("state")?.takeIf { it.isJsonPrimitive }?.asString == "completed") {
            val navigation = json.get("navigation")?.takeIf { it.isJsonObject }?.let {
                GsonInstances.flex.fromJson(it, FlexNavigation::class.java)
            }
            return FlowEvent(flowId, FlowState.COMPLETED(navigation))
        }
        val stepJson = json.get("step")?.takeIf { it.isJsonObject } ?: return FlowEvent(flowId, FlowState.ERROR)
        val step = FlowStep.from(JSONObject(stepJson.toString())) ?: return FlowEvent(flowId, FlowState.ERROR)
        return FlowEvent(flowId, FlowState.IDLE, step)
    }

    /**
     * Forgets loads under way and the forms' states, when a flow's host goes away.
     */
    fun clear() {
        synchronized(loading) { loading.clear() }
        FormStepManager.get().clear()
    }
}

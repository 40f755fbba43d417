/*
 * Keeps the selection and loading flag of each two-choice flow step in one shared instance, keyed
 * by step id. Each change goes through set, which stores a new BinaryStepState and hands it to
 * post. submit then sends the stored choice to an endpoint and posts a BinaryStepResult when the
 * request ends. While a step is loading, select and submit only re-post its current state.
 */
package se.caldevio.android.kotlin.flow.steps.binary

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.post
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.utils.Language

class BinaryStepManager {

    companion object {
        private val instance = BinaryStepManager()

        fun get(): BinaryStepManager {
            return instance
        }
    }

    private val state = mutableMapOf<String, BinaryStepState>()

    fun reload(stepId: String) {
        state[stepId]?.let {
            post(BinaryStepReload(stepId, it.selected))
        }
    }

    fun select(stepId: String, endpoint: String, selected: String, parcel: BinaryContentParcel?) {
        if (guardLoading(stepId)) { return }
        // Picking the id that is already stored clears it. With "yes" stored, selecting "yes"
        // stores null, so the later submit sends nothing. Selecting "no" stores and sends "no".
        state[stepId]?.let {
            set(stepId, false, if (it.selected == selected) null else selected)
        } ?: run {
            set(stepId, false, selected)
        }
        (if (selected == parcel?.leftId) parcel?.leftButtonTracker else parcel?.rightButtonTracker)?.let { SnowplowTracker.get().track(it) }
        submit(stepId, endpoint)
    }

    fun submit(stepId: String, endpoint: String) {
        if (guardLoading(stepId)) { return }
        // Only a non-null selection is sent. Loading is set first, so guardLoading blocks repeat
        // calls until one of the callbacks resets it.
        state[stepId]?.selected?.let { selected ->
            set(stepId, true, selected)

            val body = JsonObject()
            body.addProperty("value", selected)
            HTTP.post(endpoint).body(body).request(
                JsonObject::class.java,
                {
                    set(stepId, false, selected)
                    post(BinaryStepResult(stepId, true))
                },
                { error ->
                    set(stepId, false, selected)
                    postSubmitError(stepId, error)
                }
            )
        }
    }

    private fun postSubmitError(stepId: String, error: APIError? = null) {
        // Only a 400 carries a message, looked up through Language. Other failures post no
        // message.
        if (error != null && error.statusCode == 400) {
            val message = Language.getString(error.message)
            post(BinaryStepResult(stepId, false, message))
        } else {
            post(BinaryStepResult(stepId, false))
        }
    }

    private fun set(stepId: String, loading: Boolean, selected: String?) {
        val new = BinaryStepState(stepId, loading, selected)
        state[stepId] = new
        post(new)
    }

    private fun guardLoading(stepId: String): Boolean {
        return if (isLoading(stepId)) {
            state[stepId]?.let { post(it) }
            true
        } else {
            false
        }
    }

    fun isLoading(stepId: String) = state[stepId]?.loading ?: false

    fun clear(stepId: String) {
        state.remove(stepId)
    }

    fun clear() {
        state.clear()
    }

}

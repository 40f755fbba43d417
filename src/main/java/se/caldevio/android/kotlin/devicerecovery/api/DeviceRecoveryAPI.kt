/*
 * Wraps the recovery endpoints in callback calls through HTTP. One reads the request's status and
 * turns the JSON into a DeviceRecoveryWaitingState; the other posts a recovery request to a path
 * the caller chooses and reports only success or failure.
 */
package se.caldevio.android.kotlin.devicerecovery.api

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.devicerecovery.model.DeviceRecoveryRequestModel
import se.caldevio.android.kotlin.devicerecovery.model.DeviceRecoveryWaitingState
import java.util.Locale

object DeviceRecoveryAPI {
    const val STATUS_PATH = "/api/user/recovery/status"

    /**
     * The answer has the shape of startup's `recovery_status`: `{"status": "pending", "message": ...}`.
     * A status the app doesn't know is an error.
     */
    fun getDeviceRecoveryStatus(
        onSuccess: (DeviceRecoveryWaitingState) -> Unit,
        onFailure: (APIError) -> Unit
    ) {
        // Example: "pending" becomes "PENDING" and matches Status.PENDING, while a missing, null
        // or unknown status such as "expired" gives APIError.unknown; Locale.ROOT keeps the
        // upper-casing the same whatever the device language.
        HTTP.get(STATUS_PATH).request(JsonObject::class.java, { json ->
            val status = json.get("status")?.takeUnless { it.isJsonNull }?.asString?.uppercase(Locale.ROOT)
                ?.let { name -> DeviceRecoveryWaitingState.Status.values().firstOrNull { it.name == name } }
            // A missing or JSON-null message stays null.
            val message = json.get("message")?.takeUnless { it.isJsonNull }?.asString
            if (status == null) onFailure(APIError.unknown) else onSuccess(DeviceRecoveryWaitingState(status, message))
        }, onFailure)
    }

    fun postDeviceRecoveryRequest(
        path: String,
        model: DeviceRecoveryRequestModel,
        onSuccess: () -> Unit,
        onFailure: (APIError) -> Unit
    ) {
        HTTP.post(path).body(model).request(onSuccess, onFailure)
    }
}

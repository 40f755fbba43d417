package se.caldevio.android.kotlin.login.device.api

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError

/**
 * Login with this device's key: the body holds the device id, the timestamp and the signature of
 * `"<timestamp>:<device id>"`; the answer holds `session_id`.
 */
class DeviceLoginAPI {
    fun postProperties(properties: JsonObject, onSuccess: (JsonObject) -> Unit, onError: (APIError) -> Unit) {
        HTTP.post("/api/device/login")
            .body(properties)
            .request(JsonObject::class.java, onSuccess, onError)
    }
}

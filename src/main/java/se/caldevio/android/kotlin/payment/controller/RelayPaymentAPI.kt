package se.caldevio.android.kotlin.payment.controller

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError

/**
 * Posts a relay payment's payload to its save URL.
 */
class RelayPaymentAPI {
    fun post(url: String, payload: JsonObject, success: () -> Unit, error: (APIError) -> Unit) {
        HTTP.post(url).body(payload).request(success, error)
    }
}

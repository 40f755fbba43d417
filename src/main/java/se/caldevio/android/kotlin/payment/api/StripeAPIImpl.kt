/*
 * Wraps three backend calls behind the StripeAPI interface: requesting an ephemeral key, charging
 * a source, and polling a source's status. Each method builds its request with HTTP and hands the
 * result to its success or error callback; the class keeps no state between calls.
 */
package se.caldevio.android.kotlin.payment.api

import com.google.gson.JsonObject

import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.util.nullOrEmpty
import se.caldevio.android.kotlin.util.string

class StripeAPIImpl : StripeAPI {
    override fun fetchEphemeralKey(apiVersion: String,
                                   success: (String) -> Unit,
                                   error: (APIError) -> Unit) {
        val json = JsonObject()
        json.addProperty("api_version", apiVersion)
        HTTP.post("/api/payment/stripe/customer/modify")
            .body(json)
            .request(JsonObject::class.java, onSuccess = {
                try {
                    // Any exception while reading the key is logged remotely and reported as
                    // APIError.unknown, so the caller sees a failed request rather than a crash.
                    val ephemeralKey = it["ephemeral_key"].toString()
                    success(ephemeralKey)
                } catch (e: Exception) {
                    RemoteLog.e("STRIPE", "missing ephemeral key")
                    error(APIError.unknown)
                }
            }, onError = { error(it) })
    }

    override fun charge(sourceId: String, sourceToSave: String?, payload: JsonObject?,
                        success: () -> Unit, error: (APIError) -> Unit) {
        // A given payload is filled in place, so the caller's object also gains the source keys;
        // when it is null a fresh object is used.
        val json = payload ?: JsonObject()
        json.addProperty("source", sourceId)
        // Gson stores a null sourceToSave as JSON null.
        json.addProperty("card_source", sourceToSave)
        // A card is saved only when a source to save is given
        json.addProperty("save_card", sourceToSave != null)
        HTTP.post("/api/payment/stripe/charge")
            .body(json)
            .request(onSuccess = { success() }, onError = { error(it) })
    }

    override fun status(sourceId: String,
                        success: (String, String) -> Unit,
                        error: (APIError) -> Unit) {
        HTTP.get("/api/payment/stripe/source/status/$sourceId")
            .request(JsonObject::class.java, onSuccess = {
                val source: String? = it.string("source")
                val status: String? = it.string("status")
                if (!source.nullOrEmpty() && !status.nullOrEmpty()) {
                    success(source!!, status!!)
                } else {
                    error(APIError.unknown)
                }
            }, onError = { error(it) })
    }
}

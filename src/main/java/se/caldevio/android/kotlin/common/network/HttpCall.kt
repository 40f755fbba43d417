package se.caldevio.android.kotlin.common.network

import okhttp3.Call
import se.caldevio.android.kotlin.api.model.APIError

/**
 * A plain call to the app's server.
 */
class HttpCall(
    url: String = "",
    method: Method = Method.GET,
    body: Any? = null,
    retryable: Boolean = false
) : BaseHttpCall<HttpCall>(url, method, body, retryable) {

    override fun copy(url: String, body: Any?) = HttpCall(url, method, body, retryable)

    /**
     * Null when the call could not be made (its URL is not one).
     */
    fun <T> execute(owner: Any?, type: Class<T>, onSuccess: (T) -> Unit, onFailure: (APIError) -> Unit): Call? =
        send(owner, type, emptyMap(), onSuccess, onFailure)
}

/*
 * Execute reads the memory when the call is sent, so each call carries the graph's state at that
 * moment; copy keeps the method and retry flag, so appendingQuery and body still return flex
 * calls.
 */
package se.caldevio.android.kotlin.common.network

import android.util.Base64
import okhttp3.Call
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.flex.FlexContext

/**
 * A call within a flex graph: it carries the graph's memory to the server, as Base64 JSON in the
 * header [MEMORY_HEADER].
 */
open class FlexHttpCall(
    url: String = "",
    method: Method = Method.GET,
    body: Any? = null,
    retryable: Boolean = false
) : BaseHttpCall<FlexHttpCall>(url, method, body, retryable) {

    companion object {
        const val MEMORY_HEADER = "Flex-Memory"
    }

    override fun copy(url: String, body: Any?) = FlexHttpCall(url, method, body, retryable)

    fun <T> execute(
        owner: Any?,
        type: Class<T>,
        flexContext: FlexContext?,
        success: (T) -> Unit,
        error: (APIError) -> Unit
    ): Call? {
        // Without a context or a memory, the call goes out with no extra header.
        val headers = flexContext?.memory?.let {
            val json = GsonInstance.default.toJson(it).toByteArray(Charsets.UTF_8)
            // NO_WRAP keeps the value on one line, since an HTTP header value cannot hold line
            // breaks.
            mapOf(MEMORY_HEADER to Base64.encodeToString(json, Base64.NO_WRAP))
        } ?: emptyMap()
        return send(owner, type, headers, success, error)
    }
}

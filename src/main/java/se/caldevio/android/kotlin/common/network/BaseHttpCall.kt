package se.caldevio.android.kotlin.common.network

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Call
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.screen.model.ActionData
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * A call that the server describes (`{"url", "method", "body", "retryable"}`, read by Gson) or that
 * the app builds, and that screens hand on in intents: it is Serializable, its body kept as JSON
 * text. A call read without a "method" keeps its class's default (GET): each subclass has a
 * no-argument constructor, which Gson runs.
 */
abstract class BaseHttpCall<T : BaseHttpCall<T>>(
    url: String,
    method: Method = Method.GET,
    body: Any? = null,
    retryable: Boolean = false
) : ActionData(), Serializable {

    enum class Method { GET, POST, PUT, PATCH, DELETE, MULTIPART }

    var url: String = url
        private set
    var method: Method = method
        private set
    var body: JsonElement? = HTTP.toJson(body)
        private set
    var retryable: Boolean = retryable
        private set

    /**
     * The same kind of call to [url] with [body].
     */
    protected abstract fun copy(url: String, body: Any?): T

    /**
     * The same call with a link's query string added to its URL.
     */
    fun appendingQuery(query: String?): T {
        if (query.isNullOrEmpty()) return copy(url, body)
        return copy(url + (if (url.contains('?')) "&" else "?") + query, body)
    }

    /**
     * The same call with the given parameters as its JSON body.
     */
    fun body(queryParams: Map<String, String>): T =
        copy(url, JsonObject().apply { queryParams.forEach { (key, value) -> addProperty(key, value) } })

    protected fun <R> send(
        owner: Any?,
        type: Class<R>,
        headers: Map<String, String>,
        onSuccess: (R) -> Unit,
        onError: (APIError) -> Unit
    ): Call? = HTTP.send(method, url, emptyMap(), body, headers, owner, { HTTP.parse(it, type, onSuccess, onError) }, onError)

    private fun writeObject(output: ObjectOutputStream) {
        output.writeUTF(url)
        output.writeObject(method)
        output.writeObject(body?.toString())
        output.writeBoolean(retryable)
    }

    private fun readObject(input: ObjectInputStream) {
        url = input.readUTF()
        method = input.readObject() as Method
        body = (input.readObject() as String?)?.let { JsonParser.parseString(it) }
        retryable = input.readBoolean()
    }
}

package se.caldevio.android.kotlin.api

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.config.AppConfigManager
import java.io.IOException

/**
 * A call to the app's server: `HTTP.get(path).query(k, v).body(b).request(Type::class.java, onSuccess, onError)`.
 * A relative path goes to [AppConfigManager.getServerUrl] for that path. The body and the answer
 * are JSON, through the app's Gson; the callbacks run on the main thread.
 */
class HTTP private constructor(private val method: BaseHttpCall.Method, private val path: String) {

    private val queries = linkedMapOf<String, String?>()
    private var body: Any? = null

    companion object : KoinComponent {
        private val client: OkHttpClient by inject()
        private val appConfigManager: AppConfigManager by inject()
        private val mainThread = Handler(Looper.getMainLooper())
        private val jsonType = "application/json; charset=utf-8".toMediaType()

        fun get(path: String) = HTTP(BaseHttpCall.Method.GET, path)
        fun post(path: String) = HTTP(BaseHttpCall.Method.POST, path)
        fun put(path: String) = HTTP(BaseHttpCall.Method.PUT, path)
        fun patch(path: String) = HTTP(BaseHttpCall.Method.PATCH, path)
        fun delete(path: String) = HTTP(BaseHttpCall.Method.DELETE, path)

        /**
         * Sends the request; null when the URL can't be made from [path]. [owner], a
         * LifecycleOwner or a ViewModel, cancels the call when it is destroyed or cleared, and
         * then no callback runs.
         */
        internal fun send(
            method: BaseHttpCall.Method,
            path: String,
            queries: Map<String, String?>,
            body: JsonElement?,
            headers: Map<String, String>,
            owner: Any?,
            onSuccess: (String) -> Unit,
            onError: (APIError) -> Unit
        ): Call? {
            val base = if (path.startsWith("http://") || path.startsWith("https://")) path
            else appConfigManager.getServerUrl(path) + path
            val url = runCatching { base.toHttpUrl() }.getOrNull()?.newBuilder()?.apply {
                queries.forEach { (key, value) -> if (value != null) addQueryParameter(key, value) }
            }?.build() ?: return null

            val request = Request.Builder().url(url).apply {
                headers.forEach { (name, value) -> header(name, value) }
                val requestBody = requestBody(method, body)
                when (method) {
                    BaseHttpCall.Method.GET -> get()
                    BaseHttpCall.Method.DELETE -> delete(requestBody.takeIf { body != null })
                    BaseHttpCall.Method.POST, BaseHttpCall.Method.MULTIPART -> post(requestBody)
                    BaseHttpCall.Method.PUT -> put(requestBody)
                    BaseHttpCall.Method.PATCH -> patch(requestBody)
                }
            }.build()

            val call = client.newCall(request)
            cancelWith(owner, call)
            call.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    if (!call.isCanceled()) mainThread.post { onError(APIError.fromError(e)) }
                }

                override fun onResponse(call: Call, response: Response) {
                    val text = try {
                        response.use { it.body?.string().orEmpty() }
                    } catch (e: IOException) {
                        if (!call.isCanceled()) mainThread.post { onError(APIError.fromError(e)) }
                        return
                    }
                    mainThread.post {
                        if (call.isCanceled()) return@post
                        if (response.isSuccessful) onSuccess(text) else onError(APIError.fromResponse(response.code, text))
                    }
                }
            })
            return call
        }

        private fun requestBody(method: BaseHttpCall.Method, body: JsonElement?): RequestBody {
            if (method == BaseHttpCall.Method.MULTIPART) {
                // Each top-level field of the body becomes a form part.
                return MultipartBody.Builder().setType(MultipartBody.FORM).apply {
                    (body as? JsonObject)?.entrySet()?.forEach { (key, value) ->
                        addFormDataPart(key, if (value.isJsonPrimitive) value.asString else value.toString())
                    }
                }.build()
            }
            return (body?.toString() ?: "{}").toRequestBody(jsonType)
        }

        private fun cancelWith(owner: Any?, call: Call) {
            when (owner) {
                is LifecycleOwner -> owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                    override fun onDestroy(owner: LifecycleOwner) = call.cancel()
                })
                is ViewModel -> owner.addCloseable { call.cancel() }
            }
        }

        internal fun toJson(body: Any?): JsonElement? = when (body) {
            null -> null
            is JsonElement -> body
            is String -> com.google.gson.JsonParser.parseString(body)
            else -> GsonInstance.default.toJsonTree(body)
        }

        /**
         * An answer that can't be read as [type] is an error with the answer's status unknown.
         */
        internal fun <T> parse(text: String, type: Class<T>, onSuccess: (T) -> Unit, onError: (APIError) -> Unit) {
            val value = runCatching { GsonInstance.default.fromJson(text, type) }.getOrNull()
            if (value == null) onError(APIError.unknown) else onSuccess(value)
        }
    }

    fun query(key: String, value: String?): HTTP = apply { queries[key] = value }

    fun body(body: Any?): HTTP = apply { this.body = body }

    /**
     * The answer's body is not read.
     */
    fun request(onSuccess: () -> Unit, onError: (APIError) -> Unit) {
        send(method, path, queries, toJson(body), emptyMap(), null, { onSuccess() }, onError)
            ?: onError(APIError.unknown)
    }

    fun <T> request(type: Class<T>, onSuccess: (T) -> Unit, onError: (APIError) -> Unit) {
        send(method, path, queries, toJson(body), emptyMap(), null,
            { parse(it, type, onSuccess, onError) }, onError) ?: onError(APIError.unknown)
    }

    fun <T> requestList(type: Class<Array<T>>, onSuccess: (List<T>) -> Unit, onError: (APIError) -> Unit) {
        request(type, { onSuccess(it.asList()) }, onError)
    }
}

/*
 * Fetches and uploads files through the injected OkHttpClient: getDocument and getFile build a
 * GET, postDocument builds a multipart POST, and each hands its request to enqueue. enqueue runs
 * the call asynchronously, reads the whole body on OkHttp's thread, then posts either the bytes or
 * an APIError to the main looper, so callers only ever see results on the main thread. A server
 * path is turned into a URL by prefixing the server URL that AppConfigManager gives for that path.
 */
package se.caldevio.android.kotlin.file

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.config.AppConfigManager
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * The user's documents on the server: a document's bytes by id (PDFs), and photo uploads, which
 * the server answers with the code it gave the image. Callbacks run on the main thread.
 */
class FileAPI : KoinComponent {

    private val client: OkHttpClient by inject()
    private val appConfigManager: AppConfigManager by inject()
    private val mainThread = Handler(Looper.getMainLooper())

    fun getDocument(id: String, onSuccess: (InputStream) -> Unit, onError: (APIError) -> Unit) =
        getFile("$DOCUMENTS/$id", onSuccess, onError)

    /**
     * The bytes at [path], a path on the app's server or a full URL.
     */
    fun getFile(path: String, onSuccess: (InputStream) -> Unit, onError: (APIError) -> Unit) {
        // A full URL is used as is; otherwise "/api/user/documents/42" becomes the configured
        // server URL for that path followed by the path itself.
        val url = if (path.startsWith("http://") || path.startsWith("https://")) path else appConfigManager.getServerUrl(path) + path
        // Request.Builder.url throws on a URL it cannot parse; that case is reported at once, on
        // the caller's thread, as an unknown error.
        val request = runCatching { Request.Builder().url(url).get().build() }.getOrNull() ?: return onError(APIError.unknown)
        enqueue(request, onError) { onSuccess(ByteArrayInputStream(it)) }
    }

    fun postDocument(file: File, onResponse: (String) -> Unit, onFailure: (APIError) -> Unit) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, file.asRequestBody("image/jpeg".toMediaType()))
            .build()
        enqueue(Request.Builder().url(appConfigManager.getServerUrl(DOCUMENTS) + DOCUMENTS).post(body).build(), onFailure) {
            val code = runCatching {
                // A body that is not JSON, or a missing or non-string "code", throws inside
                // runCatching and ends as null, reported as unknown even though the upload
                // succeeded.
                GsonInstance.default.fromJson(String(it), JsonObject::class.java).get("code").asString
            }.getOrNull()
            if (code == null) onFailure(APIError.unknown) else onResponse(code)
        }
    }

    private fun enqueue(request: Request, onError: (APIError) -> Unit, onSuccess: (ByteArray) -> Unit) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainThread.post { onError(APIError.fromError(e)) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read fully here, off the main thread, and response.use closes it; a
                // response without a body counts as zero bytes.
                val bytes = try {
                    response.use { it.body?.bytes() ?: ByteArray(0) }
                } catch (e: IOException) {
                    mainThread.post { onError(APIError.fromError(e)) }
                    return
                }
                // The status is checked only after the body has been read, so a failed response
                // still passes its body text to APIError.fromResponse.
                mainThread.post {
                    if (response.isSuccessful) onSuccess(bytes)
                    else onError(APIError.fromResponse(response.code, String(bytes)))
                }
            }
        })
    }

    companion object {
        private const val DOCUMENTS = "/api/user/documents"
    }
}

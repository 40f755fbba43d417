package se.caldevio.android.kotlin.api.model

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import retrofit2.HttpException

/**
 * A failed call: the HTTP status (-1 when there was no answer) and what the server's error body
 * says. [message] is a language key or a text from the server.
 */
data class APIError(
    val statusCode: Int,
    val message: String,
    val title: String? = null,
    val retryEnabled: Boolean? = null,
    val vlError: VLError? = null
) {
    companion object {
        private const val GENERIC_ERROR = "generic_error"

        val unknown: APIError
            get() = APIError(-1, GENERIC_ERROR)

        /**
         * Reads an error body of the form
         * `{"message", "title", "retry_enabled", "vl_error": {"code", "error_title", "error_message", "button_title"}}`;
         * every field is optional and a body that is no JSON object keeps only the status.
         */
        fun fromResponse(statusCode: Int, body: String?): APIError {
            val json = runCatching { JsonParser.parseString(body.orEmpty()) }.getOrNull()
                ?.takeIf { it.isJsonObject }?.asJsonObject
                ?: return APIError(statusCode, GENERIC_ERROR)
            return APIError(
                statusCode = statusCode,
                message = json.string("message") ?: GENERIC_ERROR,
                title = json.string("title"),
                retryEnabled = json.get("retry_enabled")?.takeIf { it.isJsonPrimitive }?.asBoolean,
                vlError = json.get("vl_error")?.takeIf { it.isJsonObject }?.asJsonObject?.let { vl ->
                    VLError(
                        code = vl.string("code"),
                        errorTitle = vl.string("error_title").orEmpty(),
                        errorMessage = vl.string("error_message").orEmpty(),
                        buttonTitle = vl.string("button_title").orEmpty()
                    )
                }
            )
        }

        /**
         * An HTTP error from Retrofit keeps its status and body; anything else (no connection, a
         * body that could not be read) has no status.
         */
        fun fromError(error: Throwable): APIError = when (error) {
            is HttpException -> fromResponse(error.code(), error.response()?.errorBody()?.string())
            else -> APIError(-1, error.message ?: GENERIC_ERROR)
        }

        private fun JsonObject.string(key: String): String? =
            get(key)?.takeIf { it.isJsonPrimitive }?.asString
    }
}

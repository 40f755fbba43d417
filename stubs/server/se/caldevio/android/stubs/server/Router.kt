// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/**
 * The stand-in server's router: a route is a method and a path pattern whose `{name}` segments
 * match any one segment. A handler gets the [Call] and returns the response; it throws
 * [HttpError] for an error answer. The first matching route answers; no match is a 404.
 */
class Router(private val state: ServerState) {

    private class Route(val method: String, pattern: String, val handler: (Call) -> MockResponse) {
        val segments = split(pattern)

        fun match(path: List<String>): Map<String, String>? {
            if (path.size != segments.size) return null
            val params = mutableMapOf<String, String>()
            for ((pattern, segment) in segments.zip(path)) {
                if (pattern.startsWith("{") && pattern.endsWith("}")) {
                    params[pattern.substring(1, pattern.length - 1)] = segment
                } else if (pattern != segment) {
                    return null
                }
            }
            return params
        }
    }

    private val routes = mutableListOf<Route>()

    fun route(method: String, pattern: String, handler: (Call) -> MockResponse) {
        routes += Route(method, pattern, handler)
    }

    fun get(pattern: String, handler: (Call) -> MockResponse) = route("GET", pattern, handler)
    fun post(pattern: String, handler: (Call) -> MockResponse) = route("POST", pattern, handler)
    fun put(pattern: String, handler: (Call) -> MockResponse) = route("PUT", pattern, handler)
    fun patch(pattern: String, handler: (Call) -> MockResponse) = route("PATCH", pattern, handler)
    fun delete(pattern: String, handler: (Call) -> MockResponse) = route("DELETE", pattern, handler)

    fun dispatch(request: RecordedRequest): MockResponse {
        val method = request.method ?: "GET"
        val path = request.requestUrl?.encodedPath ?: "/"
        val segments = split(path)
        return try {
            for (route in routes) {
                if (route.method != method) continue
                val params = route.match(segments) ?: continue
                return route.handler(Call(request, params, state))
            }
            throw HttpError(404, "No route for $method $path")
        } catch (e: HttpError) {
            e.toResponse()
        } catch (e: Exception) {
            e.printStackTrace()
            HttpError(500, e.toString()).toResponse()
        }
    }

    companion object {
        private fun split(path: String) = path.trim('/').split('/').filter { it.isNotEmpty() }
    }
}

/**
 * One request as a handler sees it: path parameters, query, cookies, the JSON body and the
 * session that its `sessionid` cookie names.
 */
class Call(val request: RecordedRequest, val params: Map<String, String>, val state: ServerState) {

    val method: String = request.method ?: "GET"
    val path: String = request.requestUrl?.encodedPath ?: "/"
    val bodyText: String = request.body.clone().readUtf8()

    fun param(name: String): String = params.getValue(name)

    fun query(name: String): String? = request.requestUrl?.queryParameter(name)

    fun cookie(name: String): String? =
        request.headers.values("Cookie")
            .flatMap { it.split(';') }
            .map { it.trim() }
            .firstOrNull { it.startsWith("$name=") }
            ?.substringAfter('=')

    /** The session of the request's `sessionid` cookie, or null when it has none or an ended one. */
    val session: Session? get() = cookie(SESSION_COOKIE)?.let { state.session(it) }

    /** The session, or a 401 answer for a route that needs one. */
    fun requireSession(): Session = session ?: throw HttpError(401, "Your session has ended. Log in again.")

    /** The user of the session, or a 401 answer. */
    fun requireUser(): User = requireSession().user

    /** The body as a JSON object (an empty body is `{}`); anything else is a 400 answer. */
    fun json(): JsonObject {
        if (bodyText.isBlank()) return JsonObject()
        val element = try {
            JsonParser.parseString(bodyText)
        } catch (e: JsonParseException) {
            throw HttpError(400, "bad_request", title = "Body is not JSON")
        }
        if (!element.isJsonObject) throw HttpError(400, "bad_request", title = "Body is not a JSON object")
        return element.asJsonObject
    }

    /** The bytes of the multipart body's `file` part, or a 400 answer when there is none. */
    fun multipartFile(): ByteArray {
        val boundary = request.getHeader("Content-Type")?.toMediaType()?.parameter("boundary")
            ?: throw HttpError(400, "bad_request", title = "Not multipart")
        val reader = MultipartReader(request.body.clone(), boundary)
        while (true) {
            val part = reader.nextPart() ?: break
            if (part.headers["Content-Disposition"]?.contains("name=\"file\"") == true) return part.body.readByteArray()
        }
        throw HttpError(400, "bad_request", title = "Missing file")
    }

    /** A string field of the JSON body, or a 400 answer when it is missing. */
    fun requireString(body: JsonObject, name: String): String {
        val value = body.get(name)
        if (value == null || value.isJsonNull || !value.isJsonPrimitive) {
            throw HttpError(400, "bad_request", title = "Missing field $name")
        }
        return value.asString
    }

    companion object {
        const val SESSION_COOKIE = "sessionid"
    }
}

/**
 * An error answer: `{"message", "title"?, "retry_enabled"?, "vl_error"?}` with its status.
 */
class HttpError(
    val status: Int,
    override val message: String,
    val title: String? = null,
    val retryEnabled: Boolean? = null,
    val vlError: VlError? = null
) : RuntimeException(message) {

    class VlError(val code: String, val errorTitle: String?, val errorMessage: String?, val buttonTitle: String?)

    fun toResponse(): MockResponse = Replies.json(JsonObject().apply {
        addProperty("message", message)
        title?.let { addProperty("title", it) }
        retryEnabled?.let { addProperty("retry_enabled", it) }
        vlError?.let { add("vl_error", Replies.gson.toJsonTree(it)) }
    }, status)
}

/** Builders for answers. JSON goes out snake_case. */
object Replies {
    val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .create()

    fun json(body: Any, status: Int = 200): MockResponse {
        val text = if (body is JsonElement) body.toString() else gson.toJson(body)
        return MockResponse()
            .setResponseCode(status)
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .setBody(text)
    }

    /** The answer to a login that created [session]: `{"session_id"}` and its cookie. */
    fun sessionCreated(session: Session): MockResponse =
        json(JsonObject().apply { addProperty("session_id", session.id) })
            .addHeader("Set-Cookie", "${Call.SESSION_COOKIE}=${session.id}; Path=/")
}

// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/**
 * The routes of server screens: the home screen (`GET /api/view/home`) and each screen named
 * under `/api/view/screen/<name>`, read from `screens/<name>.json`. A screen needs a session.
 * Inputs: a screen's `submit_inputs` posts to `/api/view/screen/<name>/submit`, checked against
 * that screen and answered with `/api/view/screen/<name>/received`, which lists what was kept;
 * its photos go (multipart) to `/api/view/screen/<name>/upload`.
 * The viewers screen (`GET /api/view/viewers`) is numbered anew at each load and at each push to
 * its web socket (`/api/view/viewers/live`); search (`GET /api/search?query=&context=`) answers a
 * screen of the items of `search.json` under the context whose title or text holds the query.
 * The actions screen's own calls: the notes that its `http` actions keep, and its password check.
 */
class ScreenRoutes private constructor(private val data: DataFiles) {

    // actions: http notes and submit_password
    /** The notes the `http` actions added (POST) and cleared (DELETE), oldest first. */
    val notes = mutableListOf<String>()

    /** The screen JSON of [name]; an unknown name is a 404 answer. */
    fun screen(name: String): JsonObject {
        if (!java.io.File(data.dir, "screens/$name.json").isFile) throw HttpError(404, "screen_not_found")
        return data.json("screens/$name.json").asJsonObject
    }

    // viewers: server state that tests read and drive
    /** The number of the last viewers screen made; the open screen sockets; the address media are served at. */
    var viewersVersion = 0
    val sockets = mutableListOf<WebSocket>()
    private var server = ""

    /** The viewers screen, numbered anew, with this server's address for the media the players fetch themselves. */
    @Synchronized
    fun viewers(): JsonObject = JsonParser.parseString(
        data.text("screens/viewers.json").replace("{server}", server).replace("{version}", "${++viewersVersion}")
    ).asJsonObject

    /** Sends a new viewers screen to every open socket. */
    fun push() = viewers().toString().let { screen -> synchronized(sockets) { sockets.toList() }.forEach { it.send(screen) } }

    private fun label(id: String, text: String) = JsonObject().apply {
        addProperty("type", "attributed_label"); addProperty("id", id); addProperty("attributed_text", text)
    }

    /** A kept value as a label shows it: its text (a list's items joined), XML-escaped. */
    private fun escape(value: JsonElement): String =
        (if (value.isJsonArray) value.asJsonArray.joinToString(", ") { it.asString } else value.asString)
            .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    private fun register(router: Router) {
        router.get("/api/view/home") { call ->
            call.requireUser()
            Replies.json(screen("home"))
        }
        // The login screens (`session_needed: false`) show before a session; `registration` names the one they finish.
        router.get("/api/view/screen/{name}") { call ->
            val screen = screen(call.param("name"))
            if (screen.get("session_needed")?.asBoolean != false) call.requireUser()
            Replies.json(call.query("registration")?.let { JsonParser.parseString(screen.toString().replace("{registration}", it)) } ?: screen)
        }
        // inputs: submit and upload
        router.post("/api/view/screen/{name}/submit") { call ->
            call.requireUser()
            val name = call.param("name")
            val inputs = call.json().getAsJsonObject("inputs") ?: JsonObject()
            val errors = checkInputs(screen(name), call.path, inputs)
            if (errors.isNotEmpty()) throw HttpError(422, "invalid_inputs", vlError = HttpError.VlError(
                "invalid_inputs", "Check your answers", errors.joinToString("\n"), "OK"))
            submittedInputs[name] = inputs
            Replies.json(JsonObject().apply { add("action", Replies.gson.toJsonTree(mapOf(
                "type" to "view", "data" to mapOf("value" to "/api/view/screen/$name/received")))) })
        }
        // The answer to a submit: `received.json` with a label per input kept (id and value) after its first part.
        router.get("/api/view/screen/{name}/received") { call ->
            call.requireUser()
            val kept = submittedInputs[call.param("name")] ?: throw HttpError(404, "nothing_submitted")
            val screen = screen("received")
            val parts = screen.getAsJsonArray("parts")
            screen.add("parts", JsonArray().apply {
                add(parts[0])
                kept.entrySet().forEach { (id, value) -> add(label("kept_$id", "<text>$id: ${escape(value)}</text>")) }
                parts.drop(1).forEach(::add)
            })
            Replies.json(screen)
        }
        router.post("/api/view/screen/{name}/upload") { call ->
            call.requireUser()
            val id = "upload-${uploads.size + 1}"
            uploads[id] = call.multipartFile()
            Replies.json(JsonObject().apply { addProperty("value", id) })
        }
        // viewers: the viewers screen, its live socket and search
        router.get("/api/view/viewers") { call ->
            call.requireUser()
            server = "http://127.0.0.1:${call.request.requestUrl!!.port}"
            Replies.json(viewers())
        }
        router.get("/api/view/viewers/live") { call ->
            call.requireUser()
            MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) = synchronized(sockets) { sockets += webSocket; Unit }
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = synchronized(sockets) { sockets -= webSocket; Unit }
                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = synchronized(sockets) { sockets -= webSocket; Unit }
            })
        }
        router.get("/api/search") { call ->
            call.requireUser()
            val query = call.query("query").orEmpty().trim()
            val items = data.json("search.json").asJsonObject.getAsJsonArray(call.query("context") ?: "")?.map { it.asJsonObject }.orEmpty()
            val hits = items.filter { "${it.get("title").asString} ${it.get("text").asString}".contains(query, ignoreCase = true) }
            val parts = JsonArray()
            hits.forEach { hit -> parts.add(label("hit-${parts.size()}", "<text><span font='bold'>${hit.get("title").asString}</span> ${hit.get("text").asString}</text>")) }
            if (hits.isEmpty()) parts.add(label("none", "<text>No results</text>"))
            Replies.json(JsonObject().apply { addProperty("screen_name", "search"); add("parts", parts) })
        }

        // actions: http notes and submit_password
        router.post("/api/view/actions/notes") { call ->
            call.requireUser()
            notes += call.requireString(call.json(), "text")
            Replies.json(mapOf("notes" to notes))
        }
        router.delete("/api/view/actions/notes") { call ->
            call.requireUser()
            notes.clear()
            Replies.json(mapOf("notes" to notes))
        }
        // The notes screen: a label per note (or that there are none) above the screen's own parts.
        router.get("/api/view/actions/notes") { call ->
            call.requireUser()
            val labels = notes.ifEmpty { listOf("No notes yet") }.mapIndexed { index, text ->
                JsonObject().apply {
                    addProperty("type", "attributed_label")
                    addProperty("id", "note_$index")
                    addProperty("attributed_text", "<text>$text</text>")
                }
            }
            val screen = screen("notes")
            screen.add("parts", JsonArray().apply { labels.forEach(::add); addAll(screen.getAsJsonArray("parts")) })
            Replies.json(screen)
        }
        // The password of the session's user: right gives a new session to switch to, wrong an error.
        router.post("/api/view/actions/password") { call ->
            val user = call.requireUser()
            if (call.requireString(call.json(), "password") != user.password) {
                throw HttpError(400, "wrong_password", vlError = HttpError.VlError(
                    "wrong_password", "Wrong password", "That is not your password.", "Try again"))
            }
            val session = call.state.createSession(user)
            Replies.json(JsonObject().apply {
                add("action", JsonParser.parseString(
                    """{"type": "update_session", "data": {"id": "${session.id}", "relaunch": true}}"""))
            })
        }
    }

    /** The last accepted inputs of each screen, by screen name. */
    val submittedInputs = mutableMapOf<String, JsonObject>()

    /** Uploaded photos by the id the server gave them. */
    val uploads = mutableMapOf<String, ByteArray>()

    /**
     * What is wrong with [inputs] for the `submit_inputs` of [screen] that posts to [endpoint]:
     * each input it names is required, must meet the validators the screen gives it, and a photo
     * list must name uploads this server keeps.
     */
    private fun checkInputs(screen: JsonObject, endpoint: String, inputs: JsonObject): List<String> {
        val objects = objects(screen)
        val submit = objects.firstOrNull { it.str("type") == "submit_inputs" && it.getAsJsonObject("data")?.str("endpoint") == endpoint }
            ?: throw HttpError(404, "no_submit")
        return submit.getAsJsonObject("data").getAsJsonArray("input_ids").map { it.asString }.flatMap { id ->
            val value = inputs.get(id)?.takeUnless { it.isJsonNull } ?: return@flatMap listOf("$id is missing")
            val validators = objects.filter { it.str("input_id") == id }
                .flatMap { (it.getAsJsonArray("validators") ?: JsonArray()) + listOfNotNull(it.get("validator")) }
            val unknown = if (value.isJsonArray) value.asJsonArray.filter { it.asString !in uploads } else emptyList()
            validators.map { it.asJsonObject }.filterNot { passes(it, value) }.map { it.str("error_message") ?: "$id is invalid" } +
                unknown.map { "$id: no upload ${it.asString}" }
        }
    }

    /** The app's validator rules (`reg_ex`, `boolean_value`, `long_lower_than`, `long_greater_than`). */
    private fun passes(validator: JsonObject, value: JsonElement): Boolean = when (validator.str("type")) {
        "reg_ex" -> Regex(validator.str("regex")!!).matches(if (value.isJsonPrimitive) value.asString else value.toString())
        "boolean_value" -> value.isJsonPrimitive && value.asBoolean == validator.get("value").asBoolean
        "long_lower_than" -> value.asLong < validator.get("max_value").asLong
        "long_greater_than" -> value.asLong > validator.get("min_value").asLong
        else -> true
    }

    private fun objects(element: JsonElement): List<JsonObject> = when {
        element.isJsonObject -> listOf(element.asJsonObject) + element.asJsonObject.entrySet().flatMap { objects(it.value) }
        element.isJsonArray -> element.asJsonArray.flatMap { objects(it) }
        else -> emptyList()
    }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    companion object {
        fun register(router: Router, data: DataFiles): ScreenRoutes = ScreenRoutes(data).also { it.register(router) }
    }
}

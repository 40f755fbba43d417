// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The routes of server screens: the home screen (`GET /api/view/home`) and each screen named
 * under `/api/view/screen/<name>`, read from `screens/<name>.json`. A screen needs a session.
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

    private fun register(router: Router) {
        router.get("/api/view/home") { call ->
            call.requireUser()
            Replies.json(screen("home"))
        }
        router.get("/api/view/screen/{name}") { call ->
            call.requireUser()
            Replies.json(screen(call.param("name")))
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

    companion object {
        fun register(router: Router, data: DataFiles): ScreenRoutes = ScreenRoutes(data).also { it.register(router) }
    }
}

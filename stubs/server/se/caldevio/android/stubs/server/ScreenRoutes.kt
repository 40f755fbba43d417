// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse

/**
 * The routes of server screens: the home screen (`GET /api/view/home`) and each screen named
 * under `/api/view/screen/<name>`, read from `screens/<name>.json`. A screen needs a session.
 * The viewers screen (`GET /api/view/viewers`) is numbered anew at each load and at each push to
 * its web socket (`/api/view/viewers/live`); search (`GET /api/search?query=&context=`) answers a
 * screen of the items of `search.json` under the context whose title or text holds the query.
 */
class ScreenRoutes private constructor(private val data: DataFiles) {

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

    private fun register(router: Router) {
        router.get("/api/view/home") { call ->
            call.requireUser()
            Replies.json(screen("home"))
        }
        router.get("/api/view/screen/{name}") { call ->
            call.requireUser()
            Replies.json(screen(call.param("name")))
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
    }

    companion object {
        fun register(router: Router, data: DataFiles): ScreenRoutes = ScreenRoutes(data).also { it.register(router) }
    }
}

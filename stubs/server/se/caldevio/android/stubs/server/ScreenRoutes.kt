// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonObject

/**
 * The routes of server screens: the home screen (`GET /api/view/home`) and each screen named
 * under `/api/view/screen/<name>`, read from `screens/<name>.json`. A screen needs a session.
 */
class ScreenRoutes private constructor(private val data: DataFiles) {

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
    }

    companion object {
        fun register(router: Router, data: DataFiles): ScreenRoutes = ScreenRoutes(data).also { it.register(router) }
    }
}

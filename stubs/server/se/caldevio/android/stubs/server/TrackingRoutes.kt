// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The routes of tracking and logging: `GET /i`, Snowplow's collector (the app's tracker is pointed
 * here by the server setting), and `POST /api/app/logs`, the app's remote log lines. Both are kept
 * for the host or a test to read back.
 */
class TrackingRoutes private constructor() {

    /** A tracked event as the collector got it: `e` (`se` structured, `ue` self-describing) and its fields. */
    data class Event(val type: String?, val category: String?, val action: String?, val label: String?, val property: String?)

    /** The events received, oldest first. */
    val events = CopyOnWriteArrayList<Event>()
    /** The log lines received (`{timestamp, level, logger_name, message}`), oldest first. */
    val logs = CopyOnWriteArrayList<JsonObject>()
    /** The next this many `POST /api/app/logs` fail with a 500 answer and keep nothing. */
    @Volatile var failingLogSends = 0

    private fun register(router: Router) {
        router.get("/i") { call ->
            events += Event(call.query("e"), call.query("se_ca"), call.query("se_ac"), call.query("se_la"), call.query("se_pr"))
            Replies.json(JsonObject())
        }
        router.post("/api/app/logs") { call ->
            if (failingLogSends > 0) throw HttpError(500, "logs_unavailable").also { failingLogSends-- }
            call.json().getAsJsonArray("logs")?.forEach { logs += it.asJsonObject }
            Replies.json(JsonObject())
        }
    }

    companion object {
        fun register(router: Router): TrackingRoutes = TrackingRoutes().also { it.register(router) }
    }
}

// Part of the stand-in for the app's own backend server, which can't be had here (see StubServer.kt).
package se.caldevio.android.stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.opentok.android.VideoService
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The routes of video meetings: the ongoing and upcoming meeting, its video session (a session and
 * token that the in-process video service, `com.opentok.android.VideoService`, issued), the
 * connection report, the timeline, cancel and hang-up, the meeting info, the room's screen and the
 * photo-upload screen with its upload. A host or test schedules a meeting for a user, lets its
 * clinician call and join; each answer is computed from these meetings.
 */
class MeetingRoutes private constructor(private val data: DataFiles) {

    /** A meeting: `upcoming`, `ongoing` (the clinician calls), `cancelled` or `ended`. */
    class Meeting(val id: String, val user: User, val clinician: String, val videoSessionId: String) {
        @Volatile var status = "upcoming"
        @Volatile var clinicianJoined = false
        val timeline = CopyOnWriteArrayList<String>()
        val connections = CopyOnWriteArrayList<String>()
        val photos = CopyOnWriteArrayList<String>()
    }

    val meetings = CopyOnWriteArrayList<Meeting>()

    /** Schedules a meeting of [user] with [clinician] (the host's part). */
    fun schedule(user: User, clinician: String, id: String = "meeting-" + UUID.randomUUID().toString().substring(0, 8)): Meeting =
        Meeting(id, user, clinician, VideoService.createSession())
            .also { meetings += it }

    /** The clinician calls: the meeting is ongoing, so the app's poller rings. */
    fun call(meeting: Meeting) {
        meeting.status = "ongoing"
    }

    /** The clinician joins the video: its stream arrives in the meeting's session. */
    fun joinClinician(meeting: Meeting) {
        meeting.clinicianJoined = true
        VideoService.publish(meeting.videoSessionId, meeting.clinician)
    }

    private fun meeting(call: Call, id: String?): Meeting {
        val user = call.requireUser()
        return meetings.firstOrNull { it.id == id && it.user === user } ?: throw HttpError(404, "meeting_not_found")
    }

    private fun session(meeting: Meeting) = JsonObject().apply {
        addProperty("api_key", "stand-in")
        addProperty("session_id", meeting.videoSessionId)
        addProperty("token", VideoService.issueToken(meeting.videoSessionId))
    }

    /** A screen of `meeting/[name].json` for [meeting]. */
    private fun screen(name: String, meeting: Meeting) = Replies.json(JsonParser.parseString(
        data.text("meeting/$name.json").replace("{meeting_id}", meeting.id).replace("{clinician}", meeting.clinician)))

    private fun register(router: Router) {
        router.get("/api/meeting/video/ongoing") { call ->
            val user = call.requireUser()
            val meeting = meetings.lastOrNull { it.user === user && it.status == "ongoing" }
            Replies.json(JsonObject().apply {
                if (meeting != null) {
                    addProperty("meeting_id", meeting.id)
                    add("participants", JsonArray().apply { add(JsonObject().apply { addProperty("name", meeting.clinician) }) })
                    add("opentok_session", session(meeting))
                }
            })
        }
        router.get("/api/meeting/video/upcoming") { call ->
            val user = call.requireUser()
            Replies.json(JsonObject().apply {
                if (meetings.any { it.user === user && it.status == "upcoming" }) {
                    addProperty("should_disable_idle_timer", true)
                    addProperty("needs_video_audio_permission", true)
                }
            })
        }
        router.get("/api/meeting/video/session") { call ->
            val meeting = meeting(call, call.query("meeting_id"))
            if (meeting.status != "ongoing") throw HttpError(409, "meeting_not_ongoing")
            Replies.json(JsonObject().apply { add("opentok_session", session(meeting)) })
        }
        router.post("/api/meeting/video/connection") { call ->
            val body = call.json()
            val sessionId = call.requireString(body, "session_id")
            val meeting = meetings.firstOrNull { it.videoSessionId == sessionId && it.user === call.requireUser() }
                ?: throw HttpError(404, "meeting_not_found")
            meeting.connections += call.requireString(body, "connection_id")
            Replies.json(JsonObject())
        }
        router.get("/api/meeting/video/info") { call ->
            val meeting = meeting(call, call.query("meeting_id"))
            Replies.json(JsonObject().apply {
                addProperty("title", meeting.clinician)
                addProperty("subtitle", "Video meeting")
            })
        }
        router.post("/api/meeting/video/hang_up") { call ->
            meeting(call, call.requireString(call.json(), "meeting_id")).status = "ended"
            Replies.json(JsonObject())
        }
        router.post("/api/meeting/{id}/timeline") { call ->
            meeting(call, call.param("id")).timeline += call.requireString(call.json(), "event")
            Replies.json(JsonObject())
        }
        router.post("/api/meeting/{id}/cancel") { call ->
            meeting(call, call.param("id")).status = "cancelled"
            Replies.json(JsonObject())
        }
        router.get("/api/meeting/{id}/room") { call -> screen("room", meeting(call, call.param("id"))) }
        router.post("/api/meeting/photos/screen") { call ->
            screen("photo_upload", meeting(call, call.requireString(call.json(), "meeting_id")))
        }
        router.post("/api/meeting/{id}/photos") { call ->
            val meeting = meeting(call, call.param("id"))
            val name = Regex("filename=\"([^\"]*)\"").find(call.bodyText)?.groupValues?.get(1)
                ?: throw HttpError(400, "bad_request", title = "Missing part file")
            meeting.photos += name
            Replies.json(JsonObject().apply { addProperty("value", "${meeting.id}-photo-${meeting.photos.size}") })
        }
    }

    companion object {
        fun register(router: Router, data: DataFiles): MeetingRoutes = MeetingRoutes(data).also { it.register(router) }
    }
}

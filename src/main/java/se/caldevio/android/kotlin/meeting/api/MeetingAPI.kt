package se.caldevio.android.kotlin.meeting.api

import com.google.gson.JsonObject
import org.json.JSONObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.common.log.RemoteLog

/**
 * The server's calls about the user's video meetings.
 */
object MeetingAPI {
    private const val TAG = "MeetingAPI"

    /**
     * The ongoing meeting as `{meeting_id, participants: [{name}]}`; `{}` when there is none, null
     * when the call fails.
     */
    fun getOngoingVideoMeeting(callback: (JSONObject?) -> Unit) {
        HTTP.get("/api/meeting/video/ongoing").request(JsonObject::class.java, {
            callback(JSONObject(it.toString()))
        }, {
            RemoteLog.w(TAG, "Ongoing meeting not fetched: ${it.message}")
            callback(null)
        })
    }

    /**
     * The next meeting's needs; null when there is none or the call fails.
     */
    fun fetchUpcomingMeeting(callback: (UpcomingVideoMeeting?) -> Unit) {
        HTTP.get("/api/meeting/video/upcoming").request(JsonObject::class.java, {
            callback(if (it.size() == 0) null else UpcomingVideoMeeting(
                shouldDisableIdleTimer = it.get("should_disable_idle_timer")?.asBoolean ?: false,
                needsVideoAudioPermission = it.get("needs_video_audio_permission")?.asBoolean ?: false
            ))
        }, {
            RemoteLog.w(TAG, "Upcoming meeting not fetched: ${it.message}")
            callback(null)
        })
    }

    /**
     * Tells the server which video service connection is the user's in the session.
     */
    fun reportConnection(connectionId: String?, sessionId: String?) {
        val body = JsonObject().apply {
            addProperty("connection_id", connectionId)
            addProperty("session_id", sessionId)
        }
        HTTP.post("/api/meeting/video/connection").body(body).request({
            RemoteLog.i(TAG, "Connection reported")
        }, {
            RemoteLog.w(TAG, "Connection not reported: ${it.message}")
        })
    }

    /**
     * The video service session of the meeting [meetingId]; null when the call fails.
     */
    internal fun getMeetingVideoSession(meetingId: String, callback: (MeetingVideoResponse?) -> Unit) {
        HTTP.get("/api/meeting/video/session").query("meeting_id", meetingId)
            .request(MeetingVideoResponse::class.java, { callback(it) }, {
                RemoteLog.w(TAG, "Meeting video session not fetched: ${it.message}")
                callback(null)
            })
    }

    /**
     * Cancels the meeting [meetingId]; [onCancelled] runs once the server has.
     */
    fun cancelMeeting(meetingId: String, onCancelled: () -> Unit) {
        HTTP.post("/api/meeting/$meetingId/cancel").request(onCancelled, {
            RemoteLog.w(TAG, "Meeting not cancelled: ${it.message}")
        })
    }
}

package se.caldevio.android.kotlin.meeting.api

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.common.log.RemoteLog

/**
 * Adds what happens on the user's side of a meeting to the meeting's timeline on the server.
 */
object MeetingRoomTimelineAPI {
    private const val TAG = "MeetingRoomTimelineAPI"

    enum class Event {
        VIDEO_PATIENT_CONNECTING,
        VIDEO_PATIENT_REMOTE_STREAM_CONNECTED,
        VIDEO_PATIENT_CAMERA_ENABLED,
        VIDEO_PATIENT_CAMERA_DISABLED,
        VIDEO_PATIENT_MIC_MUTED,
        VIDEO_PATIENT_MIC_UNMUTED,
        VIDEO_PATIENT_SWITCH_CAMERA,
        VIDEO_PATIENT_CALL_HUNG_UP,
        CLIENT_AUTH_ERROR,
        CLIENT_CONNECTION_ERROR,
        CLIENT_LIFECYCLE_ERROR
    }

    /**
     * [details] says more where the event has more, e.g. which camera, or an error's code and text.
     */
    fun createEvent(meetingId: String, event: Event, details: String? = null) {
        val body = JsonObject().apply {
            addProperty("event", event.name)
            addProperty("details", details)
        }
        HTTP.post("/api/meeting/$meetingId/timeline").body(body).request({
            RemoteLog.i(TAG, "Timeline event $event sent")
        }, {
            RemoteLog.w(TAG, "Timeline event $event not sent: ${it.message}")
        })
    }
}

package se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models

/**
 * The user's ongoing video meeting: its id, and the video session to join, once there is one.
 */
data class OnGoingVideoMeeting(
    val meetingId: String?,
    val videoSession: VideoSession?
) {
    data class VideoSession(val apiKey: String, val sessionId: String, val token: String)
}

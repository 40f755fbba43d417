package se.caldevio.android.kotlin.flex.nodes.meetingroom.datasource.remote

/**
 * The server's "opentok_session": what the video service needs to join the meeting's session.
 */
data class VideoSessionData(
    val apiKey: String?,
    val sessionId: String?,
    val token: String?
)

package se.caldevio.android.kotlin.flex.nodes.meetingroom.datasource.remote

/**
 * The answer of the ongoing-meeting call; both fields are missing when there is no meeting, and
 * the session is missing until the meeting has one.
 */
data class OnGoingVideoMeetingData(
    val meetingId: String?,
    val opentokSession: VideoSessionData?
)

package se.caldevio.android.kotlin.meeting.api

/**
 * What the app should prepare for the user's next meeting.
 */
data class UpcomingVideoMeeting(
    val shouldDisableIdleTimer: Boolean = false,
    val needsVideoAudioPermission: Boolean = false
)

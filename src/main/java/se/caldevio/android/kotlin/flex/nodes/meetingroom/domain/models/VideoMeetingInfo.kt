package se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models

/**
 * What the meeting room shows over the call.
 */
data class VideoMeetingInfo(val title: String?, val subtitle: String?)

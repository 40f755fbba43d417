package se.caldevio.android.kotlin.meeting.api

import com.google.gson.annotations.SerializedName

/**
 * Someone in a meeting, as its other side sees them.
 */
data class VideoMeetingParticipant(@SerializedName("name") val name: String?)

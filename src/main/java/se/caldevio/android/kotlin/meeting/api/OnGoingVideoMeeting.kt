/*
 * Gson maps an ongoing meeting's id and participant list from JSON; both are nullable, so missing
 * keys leave null.
 */
package se.caldevio.android.kotlin.meeting.api

import com.google.gson.annotations.SerializedName

data class OnGoingVideoMeeting (
    @SerializedName("meeting_id") val meetingId: String?,
    @SerializedName("participants") val participants: ArrayList<VideoMeetingParticipant>?
)

package se.caldevio.android.kotlin.meeting.calling.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the meeting screen shows of an answered call: its id, and the title and subtitle over the
 * video.
 */
@Parcelize
data class MeetingInfo(
    val meetingId: String,
    val videoTitle: String?,
    val videoSubtitle: String?
) : Parcelable

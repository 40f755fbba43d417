/*
 * Gson fills two nullable session fields, one per video provider, from named JSON keys; a missing
 * key leaves its field null.
 */
package se.caldevio.android.kotlin.meeting.api

import com.google.gson.annotations.SerializedName

internal data class MeetingVideoResponse (
    @SerializedName("twilio_session") val twilioSession: VideoSession.TwilioSession?,
    @SerializedName("opentok_session") val openTokSession: VideoSession.OpenTokSession?
)

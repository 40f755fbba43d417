/*
 * Holds a response's video session data, which is null when the response carries none.
 */
package se.caldevio.android.kotlin.flex.nodes.meetingroom.datasource.remote

data class MeetingVideoResponseData(
    val opentokSession: VideoSessionData?
)

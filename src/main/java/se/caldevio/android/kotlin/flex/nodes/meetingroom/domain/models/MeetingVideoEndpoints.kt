package se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models

/**
 * The server paths of the meeting room's calls, from the app config. [none] is the config without
 * them: the meeting room then has nothing to call.
 */
data class MeetingVideoEndpoints(
    val ongoingMeeting: String? = null,
    val meetingInfo: String? = null,
    val hangUp: String? = null
) {
    companion object {
        val none = MeetingVideoEndpoints()
    }
}

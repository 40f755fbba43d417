package se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models

/**
 * Every control defaults to disabled and the URL to null, so an omitted field never enables
 * anything.
 */
data class MeetingVideoControlConfig(
    val minimizeEnabled: Boolean = false,
    val toggleAudioEnabled: Boolean = false,
    val toggleVideoEnabled: Boolean = false,
    val hangupEnabled: Boolean = false,
    val imageUploadScreenUrl: String? = null
)

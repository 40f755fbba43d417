package se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.models

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import se.caldevio.android.kotlin.meeting.ui.TOOLBAR_DELAY_Seconds

/**
 * Every control defaults to disabled and the URL to null, so an omitted field never enables
 * anything. The controls hide after [controlsHideDelayInMs], by default TOOLBAR_DELAY_Seconds.
 */
data class MeetingVideoControlConfig(
    val minimizeEnabled: Boolean = false,
    val toggleAudioEnabled: Boolean = false,
    val toggleVideoEnabled: Boolean = false,
    val hangupEnabled: Boolean = false,
    val imageUploadScreenUrl: String? = null,
    val controlsHideDelayInMs: Long = TOOLBAR_DELAY_Seconds * 1000L
) {
    companion object {
        private val gson = GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create()

        /**
         * Reads the config's snake_case JSON; null when there is none or it doesn't parse.
         */
        fun parse(json: String?): MeetingVideoControlConfig? {
            if (json.isNullOrBlank()) {
                return null
            }
            return try {
                gson.fromJson(json, MeetingVideoControlConfig::class.java)
            } catch (e: JsonParseException) {
                null
            }
        }
    }
}

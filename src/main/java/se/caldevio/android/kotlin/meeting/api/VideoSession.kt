package se.caldevio.android.kotlin.meeting.api

import com.google.gson.annotations.SerializedName

/**
 * The video service session a meeting runs on, as the server hands it out.
 */
sealed class VideoSession {
    data class OpenTokSession(
        @SerializedName("api_key") val apiKey: String,
        @SerializedName("session_id") val sessionId: String,
        @SerializedName("token") val token: String,
        @SerializedName("proxy_url") val proxyUrl: String? = null
    ) : VideoSession()

    data class TwilioSession(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("room_name") val roomName: String
    ) : VideoSession()
}

/*
 * An action that plays a video described by the nested Parameters: the VideoType picks a YouTube
 * video or a file URL, and videoId or url holds the matching reference.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.screen.model.ActionData
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import com.google.gson.annotations.SerializedName

/**
 * Plays a YouTube video or a video file.
 */
data class VideoAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: Parameters = Parameters()
) : Action() {
    override val type: String
        get() = "video"

    enum class VideoType {
        /**
         * Gson maps the JSON strings youtube and file_url to these constants through
         * SerializedName.
         */
        @SerializedName("youtube")
        YOUTUBE,

        @SerializedName("file_url")
        FILE_URL
    }

    /**
     * The defaults are YOUTUBE with neither videoId nor url, so a payload missing both still
     * builds; snowplowTrackers is a list kept apart from the action's own single tracker.
     */
    data class Parameters(
        val type: VideoType = VideoType.YOUTUBE,
        val videoId: String? = null,
        val url: String? = null,
        val snowplowTrackers: List<CustomStructuredEvent>? = null
    ) : ActionData()
}

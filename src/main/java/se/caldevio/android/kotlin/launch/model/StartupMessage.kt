package se.caldevio.android.kotlin.launch.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * A message the server wants shown once at start-up (`startup_message` of the start call).
 */
@Parcelize
data class StartupMessage(
    val title: String?,
    val message: String?
) : Parcelable {
    companion object {
        /**
         * Null when the object holds neither a title nor a message.
         */
        fun from(json: JSONObject): StartupMessage? {
            val title = if (json.isNull("title")) null else json.optString("title").takeIf { it.isNotEmpty() }
            val message = if (json.isNull("message")) null else json.optString("message").takeIf { it.isNotEmpty() }
            if (title == null && message == null) return null
            return StartupMessage(title, message)
        }
    }
}

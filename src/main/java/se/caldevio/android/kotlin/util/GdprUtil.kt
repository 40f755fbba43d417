/*
 * Reports whether a GDPR URL is configured, posts an event carrying that URL on the EventBus so it
 * can be shown, and marks the user as having seen it with a POST to the user endpoint.
 */
package se.caldevio.android.kotlin.util

import com.google.gson.JsonObject
import se.caldevio.android.config.Config
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.event.ViewGdprInfoEvent
import se.caldevio.android.utils.EventBus

class GdprUtil {
    companion object {
        val hasUrl: Boolean get() {
            // Any exception from the config lookup is printed and treated as no URL.
            return try {
                val gdprUrl = Config.getString("gdpr_url")

                gdprUrl != null && gdprUrl.isNotEmpty()
            } catch (e: Exception) {
                e.printStackTrace()

                false
            }
        }

        fun viewGdprInfo() {
            EventBus.get().post(ViewGdprInfoEvent(Config.getString("gdpr_url")))
        }

        fun viewedGdpr() {
            val obj = JsonObject().apply {
                addProperty("gdpr_seen", true)
            }

            // Both callbacks are empty, so success and failure are ignored.
            HTTP
                .post("/api/user")
                .body(obj)
                .request({}, {})
        }
    }
}

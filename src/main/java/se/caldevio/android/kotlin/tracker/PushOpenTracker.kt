package se.caldevio.android.kotlin.tracker

import android.util.Base64
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.log.RemoteLog

/**
 * Utility class for tracking push notifications.
 */
object PushOpenTracker {

    /**
     * Track a push open using [base64] which should be a Base64 encoded JSON string to be used with
     * [CustomStructuredEvent]
     *
     * If this event could not be parsed correctly, an error is logged to [RemoteLog].
     *
     * @param base64 A Base64 encoded JSON string to be used with [CustomStructuredEvent]
     */
    fun trackFromBase64(base64: String) {
        try {
            val decoded = Base64.decode(base64, Base64.DEFAULT)
            // Uses the platform default charset, which is UTF-8 on Android.
            val jsonString = String(decoded)
            // Gson returns null for empty JSON, and then nothing is tracked.
            GsonInstance.default.fromJson(jsonString, CustomStructuredEvent::class.java)?.let {
                // The event is still dropped here if tracking is disabled.
                SnowplowTracker.get().track(it)
            }
        } catch (e: Exception) {
            // Decode, parse and tracking failures are logged and swallowed.
            RemoteLog.e("PushOpenTracker", e.message, e)
        }
    }
}

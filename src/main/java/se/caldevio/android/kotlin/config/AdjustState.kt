package se.caldevio.android.kotlin.config

import com.google.gson.annotations.SerializedName

/**
 * How the app config lets Adjust run: tracking on, off, or on with events held offline.
 */
enum class AdjustState {
    @SerializedName("enabled") ENABLED,
    @SerializedName("disabled") DISABLED,
    @SerializedName("offline_mode") OFFLINE_MODE
}

package se.caldevio.android.kotlin.launch.event

import org.json.JSONObject

/**
 * Why the app can't run here: an app version the server no longer supports (with its
 * `deprecation_info`), or a rooted device.
 */
sealed class UnsupportedEvent {
    class InvalidVersion(val error: JSONObject) : UnsupportedEvent()
    object RootedDevice : UnsupportedEvent()
}

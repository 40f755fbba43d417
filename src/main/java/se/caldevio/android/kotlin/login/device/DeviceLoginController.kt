/*
 * Logs in with the device itself. It signs the current time and the device id with KeyUtil, posts
 * both values with the signature through DeviceLoginAPI, and reports the outcome to the Listener.
 * Failures before the request are reported as a device death. A response that cannot be used falls
 * back to a generic error whose texts come from Language. With no listener attached, every result
 * is dropped.
 */
package se.caldevio.android.kotlin.login.device

import android.content.Context

import com.google.gson.JsonObject

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.kotlin.api.model.toVLError
import se.caldevio.android.kotlin.login.device.api.DeviceLoginAPI
import se.caldevio.android.kotlin.util.KeyUtil
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.getDevice

internal class DeviceLoginController(
    val context: Context,
    var listener: Listener?,
) : KoinComponent {

    private val language: Language by inject()

    fun login() {
        val deviceId = getDevice().id

        // A missing device id stops the login before any request and is reported as a death, not
        // as an error.
        if (deviceId == null) {
            notifyGenericDeath()
            return
        }

        val keyUtil = KeyUtil()
        val timestamp = System.currentTimeMillis()
        // The signed payload is the milliseconds and the device id joined by a colon, for example
        // 1700000000000:abc. The same timestamp is also sent as its own property.
        val concatenated = "$timestamp:$deviceId"

        val signature = keyUtil.sign(concatenated)

        if (signature == null) {
            notifyGenericDeath()
            return
        }

        val parameters = JsonObject().apply {
            addProperty("device_id", deviceId)
            addProperty("signature", signature)
            addProperty("timestamp", timestamp)
        }

        DeviceLoginAPI().postProperties(
            parameters,
            {
                // A session_id that is absent or JSON null becomes null and is reported as a
                // generic error.
                val sessionId = it["session_id"]?.takeUnless { element -> element.isJsonNull }?.asString
                if (sessionId != null) {
                    // The elvis branch runs only when the listener is null, and notifyGenericError
                    // then does nothing either.
                    listener?.onDeviceLoginSuccess(sessionId) ?: notifyGenericError()
                } else {
                    notifyGenericError()
                }
            },
            {
                val error = it.toVLError()
                if (error != null) {
                    // The kill_device code goes to onDeviceLoginDeath with the server's texts. Any
                    // other parsed error goes to onDeviceLoginError, and an error that cannot be
                    // parsed gets the generic texts.
                    if (error.code == "kill_device") {
                        listener?.onDeviceLoginDeath(error.errorTitle, error.errorMessage, error.buttonTitle)
                            ?: notifyGenericError()
                    } else {
                        listener?.onDeviceLoginError(error.errorTitle, error.errorMessage, error.buttonTitle)
                            ?: notifyGenericError()
                    }
                } else {
                    notifyGenericError()
                }
            }
        )
    }

    private fun notifyGenericError() {
        listener?.onDeviceLoginError(
            title = language.getString("error"),
            message = language.getString("login_failed_info"),
            button = language.getString("try_again"),
        )
    }

    private fun notifyGenericDeath() {
        listener?.onDeviceLoginDeath(
            title = language.getString("device_login.dead_error_title"),
            message = language.getString("device_login.dead_error_message"),
            button = language.getString("ok"),
        )
    }

    interface Listener {
        fun onDeviceLoginSuccess(sessionId: String)
        fun onDeviceLoginError(title: String, message: String, button: String)
        fun onDeviceLoginDeath(title: String, message: String, button: String)
    }
}

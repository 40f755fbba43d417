/*
 * Sends this device's Firebase messaging token to the backend and reports whether notifications
 * are enabled. submitCurrentToken fetches the token asynchronously and hands it to submit, which
 * posts it through the injected LoginUtil. When the session has an id it uses the logged-in call;
 * otherwise it uses the device recovery call, keyed by the device id.
 */
package se.caldevio.android.kotlin.firebase

import androidx.core.app.NotificationManagerCompat

import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.KryApplication
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.util.Device
import se.caldevio.android.kotlin.util.LoginUtil

class FirebaseHelper {

    companion object : KoinComponent {

        private val loginUtil: LoginUtil by inject()

        fun submitCurrentToken() {
            val apps = FirebaseApp.getApps(KryApplication.appContext)
            // With no Firebase app initialised there is no token to fetch, so nothing is sent.
            if (apps.isEmpty()) return
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (!task.isSuccessful) {
                    RemoteLog.e("FirebaseService", "Fetching FCM registration token failed, ${task.exception}")
                    return@addOnCompleteListener
                }
                task.result?.let { submit(it) }
            }
        }

        fun submit(token: String) {
            if (Session.instance.hasSessionId())
                loginUtil.postNotificationToken(token)
            else {
                // Without a device id nothing is posted.
                Device.get().id?.let { deviceId ->
                    loginUtil.postNotificationTokenDeviceRecovery(token, deviceId)
                }
            }
        }

        fun areNotificationsEnabled(): NotificationsPermissionState {
            val notificationManagerCompat = NotificationManagerCompat.from(KryApplication.appContext)
            return if (notificationManagerCompat.areNotificationsEnabled()) {
                NotificationsPermissionState.ENABLED
            } else {
                NotificationsPermissionState.DISABLED
            }
        }
    }

    /**
     * value holds the lowercase text form of each state.
     */
    enum class NotificationsPermissionState(val value: String) {
        ENABLED("enabled"),
        DISABLED("disabled")
    }

}

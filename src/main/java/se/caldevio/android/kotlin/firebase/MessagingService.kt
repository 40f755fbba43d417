/*
 * Receives Firebase push messages and turns them into app behavior. Each message is first offered
 * to Braze. If Braze does not consume it, a payload with a meetingId goes to the video-call
 * handler, and any other payload may become an inbox notification. An optional action field then
 * triggers side effects. The missed-call and device-recovery actions are posted to the main looper
 * through the shared handler. Notification taps open the home tab when a session exists and the
 * app is resumed; otherwise they open the launcher in a fresh task.
 */
package se.caldevio.android.kotlin.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.core.app.NotificationCompat
import androidx.lifecycle.Lifecycle

import com.braze.push.BrazeFirebaseMessagingService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.Picasso

import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.KryApplication
import se.caldevio.android.MainActivity
import se.caldevio.android.kotlin.bottomnavigation.BundledTab
import se.caldevio.android.kotlin.bottomnavigation.TabManager
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.devicerecovery.DeviceRecoveryManager
import se.caldevio.android.kotlin.event.StopCallingEvent
import se.caldevio.android.kotlin.launch.LauncherActivity
import se.caldevio.android.kotlin.launch.model.AuthorizedContent
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.meeting.calling.CallingManager
import se.caldevio.android.kotlin.notification.NotificationChannels
import se.caldevio.android.kotlin.notification.NotificationHelpers
import se.caldevio.android.kotlin.notification.NotificationRequestCodes
import se.caldevio.android.kotlin.videomeeting.VideoCallPushMessageHandler

class MessagingService : FirebaseMessagingService() {
    /**
     * Main-thread handler: push callbacks arrive off the main thread, so handleAction posts its
     * missed-call and device-recovery work through it.
     */
    val handler = Handler(Looper.getMainLooper())
    private val tag = "MessagingService"
    /**
     * Built once per service instance with the application context and the incoming-call channel,
     * and it receives every payload that carries a meetingId.
     */
    private val videoCallPushReceivedHandler = VideoCallPushMessageHandler(
        KryApplication.appContext,
        NotificationChannels.incomingCall
    )

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        RemoteLog.i(tag, "Push received")
        // A true result means Braze owned the message, so neither notification nor action handling
        // runs for it.
        if (BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, remoteMessage)) {
            return
        }
        // Exactly one branch runs: a meetingId routes to video-call handling, and otherwise
        // handleMessage may show a notification.
        val meetingId = data["meetingId"]
        if (meetingId != null) {
            videoCallPushReceivedHandler.handleMeeting(meetingId, data)
        } else {
            handleMessage(data)
        }
        // Runs after either branch, so one payload can both show a notification and carry an
        // action.
        handleAction(data)
    }

    private fun handleAction(data: Map<String, String>) {
        // Payloads without an action key stop here, and unknown action values fall through the
        // when with no effect.
        val action = data["action"] ?: return
        RemoteLog.i(tag, "action=${action}")
        when (action) {
            "missed_call" -> {
                handler.post {
                    val notificationManager =
                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Removes any showing calling notification first, then signals calling state
                    // to stop.
                    notificationManager.cancel(NotificationRequestCodes.CALLING.code)
                    CallingManager.get().stopCallingSubject.onNext(StopCallingEvent())
                }
            }
            "update_tab_badge" -> {
                updateBadge(data)
            }
            "device_recovery_status_refresh" -> {
                handler.post {
                    // Clears app state before fetching the recovery waiting state, so the fetch
                    // starts from a cleared manager.
                    AppManager.get().clear()
                    DeviceRecoveryManager.get().fetchDeviceRecoveryWaitingState()
                }
            }
        }
    }

    private fun updateBadge(data: Map<String, String>) {
        try {
            // tab_badge_update holds JSON. If the key is missing, Gson returns null and the
            // property access below throws, so a missing or malformed payload ends in the catch
            // and is only logged.
            val tabBadgeUpdate = GsonInstance.default.fromJson(
                data["tab_badge_update"], AuthorizedContent.TabBadgeUpdate::class.java
            )
            TabManager.updateTabBadgeInfo(
                tabBadgeUpdate.id,
                tabBadgeUpdate.textInfo
            )
        } catch (e: Exception) {
            RemoteLog.e(tag, "Failed to set tab badge", e)
        }
    }

    private fun handleMessage(data: Map<String, String>) {
        val title = data["title"]
        val contentText = data["alert"]
        val imageUrl = data["image_url"]

        // Picasso's get() loads synchronously on this thread. A missing or failed image leaves
        // largeIcon null, which selects BigTextStyle below instead of BigPictureStyle.
        val largeIcon: Bitmap? = try {
            if (imageUrl != null) Picasso.get().load(imageUrl).get() else null
        } catch (e: Exception) {
            RemoteLog.e(tag, "Failed to load image", e)
            null
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Any regular message dismisses a showing calling notification, even when no new
        // notification follows because alert is absent.
        notificationManager.cancel(NotificationRequestCodes.CALLING.code)

        val (intent, options) = getDefaultIntentAndOptions(data)

        // A payload without alert shows nothing, while title may still be null.
        if (contentText != null) {
            // Every message uses the INBOX request code, and FLAG_CANCEL_CURRENT cancels an
            // earlier matching pending intent, so the tap extras come from the newest
            // notification.
            val builder =
                NotificationHelpers.builder(this, NotificationChannels.message.id)
                    .setContentText(contentText)
                    .setStyle(largeIcon?.let {
                        NotificationCompat.BigPictureStyle().bigPicture(it)
                    } ?: NotificationCompat.BigTextStyle().bigText(contentText))
                    .setContentTitle(title)
                    .setContentIntent(
                        PendingIntent.getActivity(
                            this,
                            NotificationRequestCodes.INBOX.code,
                            intent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT,
                            options
                        )
                    )
            // Re-creating an existing channel id only updates its name, so calling this on every
            // message is harmless.
            notificationManager.createNotificationChannel(NotificationHelpers.channel(NotificationChannels.message.id, NotificationChannels.message.name))
            // The id is the payload map's hash, so a repeated identical payload replaces its
            // earlier notification while differing payloads stack.
            notificationManager.notify(data.hashCode(), builder.build())
        }
    }


    private fun getDefaultIntentAndOptions(data: Map<String, String>): Pair<Intent, Bundle?> {
        val intent: Intent
        var options: Bundle? = null
        // The logged-in route needs both a session id and the application at least RESUMED, so a
        // backgrounded app with a session still goes through the launcher.
        if (Session.instance.hasSessionId() && KryApplication.isAtLeast(Lifecycle.State.RESUMED)) {
            intent = createLoggedInIntent()
        } else {
            // Only the launcher route carries activity options; the logged-in route returns null
            // options.
            options = Bundle()
            // Launch with the icon splash screen style
            options.putInt("android.activity.splashScreenStyle", 1)
            intent = createLoggedOutIntent()
        }

        val redirect = data["url"]
        if (redirect != null) {
            intent.putExtra(
                "url_scheme",
                "kry://${redirect}"
            )
        }

        val snowplowEvent = data["snowplow_tracker"]
        // Forwarded unchanged as an extra of the same name.
        if (snowplowEvent != null) {
            intent.putExtra("snowplow_tracker", snowplowEvent)
        }

        return Pair(intent, options)
    }

    private fun createLoggedInIntent(): Intent = MainActivity.getTabIntent(BundledTab.HOME)

    private fun createLoggedOutIntent(): Intent = Intent(this, LauncherActivity::class.java).apply {
        // NEW_TASK with CLEAR_TASK discards the existing task, so the launcher starts on a fresh
        // back stack.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Every refreshed token is handed to FirebaseHelper.submit after the base class handles
        // it.
        FirebaseHelper.submit(token)
    }
}

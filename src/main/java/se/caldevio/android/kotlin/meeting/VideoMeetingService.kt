/*
 * Runs this service in the foreground during a video meeting by posting an ongoing, low-importance
 * notification. Each start command that carries an intent does the same steps in order: it creates
 * the channel, builds a notification whose tap brings FlexActivity forward, logs vital-sign
 * permission status and then calls startForeground. Any exception on that path is caught inside
 * the method rather than thrown out of onStartCommand.
 */
package se.caldevio.android.kotlin.meeting

import android.app.ForegroundServiceStartNotAllowedException
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

import org.koin.android.ext.android.inject

import se.caldevio.android.R
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.flex.FlexActivity
import se.caldevio.android.kotlin.notification.NotificationChannels
import se.caldevio.android.kotlin.notification.NotificationHelpers
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.vitalsigns.controller.VitalSigns

private const val TAG = "VideoMeetingService"

class VideoMeetingService : Service() {

    private val language: Language by inject()
    private val notificationChannel = NotificationChannels.ongoingCall

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        RemoteLog.i(TAG, "onStartCommand")
        // START_STICKY makes the system restart a killed service with a null intent, and this
        // check skips the notification on such a restart.
        intent?.also {
            generateForegroundNotification()
        }
        return START_STICKY
    }

    private fun generateForegroundNotification() {
        RemoteLog.i(TAG, "generateForegroundNotification")
        try {
            // The channel must exist before posting on Android 8 and later, and re-creating an
            // existing id leaves that channel's user settings unchanged.
            initChannel(this)

            val openActivityIntent = Intent(this, FlexActivity::class.java).also {
                // Tapping the notification brings an existing FlexActivity forward instead of
                // stacking a new one.
                it.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            }
            // FLAG_IMMUTABLE is mandatory for PendingIntents from Android 12, and
            // FLAG_UPDATE_CURRENT refreshes an existing intent with request code 0.
            val pendingIntent: PendingIntent =
                PendingIntent.getActivity(
                    applicationContext, 0, openActivityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

            val notification = NotificationCompat.Builder(this, NotificationChannels.ongoingCall.id)
                .setContentTitle(language.getString("notification.video_meeting.ongoing.title"))
                .setContentText(language.getString("notification.video_meeting.ongoing.message"))
                .setSmallIcon(R.drawable.ic_doctor_calling_answer)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build()

            val permissionStatus = VitalSigns(this).get().permissionStatus
            RemoteLog.i(TAG, "permissionStatus=$permissionStatus")
            VitalSigns(this).log()

            // Android 14 and later require a service type, so MANIFEST uses the types declared for
            // this service, while older versions take 0. Reusing id 246 replaces this notification
            // rather than adding another.
            ServiceCompat.startForeground(
                this,
                246,
                notification,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST
                else 0
            )

        } catch (e: Exception) {
            // The exception class exists only from Android 12, hence the version check. The system
            // throws it when the app tries to start a foreground service while it is in the
            // background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                e is ForegroundServiceStartNotAllowedException
            ) {
                RemoteLog.e(
                    TAG,
                    "generateForegroundNotification: App not in a valid state to start " +
                        "foreground service"
                )
            }
        }
    }

    private fun initChannel(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationHelpers.channel(
            notificationChannel.id,
            notificationChannel.name,
            NotificationManager.IMPORTANCE_LOW
        )

        notificationManager.createNotificationChannel(channel)
    }
}

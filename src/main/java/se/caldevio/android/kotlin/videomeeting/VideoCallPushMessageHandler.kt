package se.caldevio.android.kotlin.videomeeting

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import se.caldevio.android.HeartBeatActivity
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.meeting.calling.ui.DoctorCallingActivity
import se.caldevio.android.kotlin.notification.NotificationChannels
import se.caldevio.android.kotlin.notification.NotificationHelpers
import se.caldevio.android.kotlin.notification.NotificationRequestCodes
import se.caldevio.android.utils.Language

/**
 * Turns a video call push into a ringing call: the call screen at once when the app is in front,
 * otherwise a call notification on [channel] that opens the call screen (full screen on a locked
 * device) or answers it directly.
 */
class VideoCallPushMessageHandler(
    private val context: Context,
    private val channel: NotificationChannels.Channel
) {

    /**
     * [data] is the push's payload: `doctor` is who calls, `title` and `alert` the notification's
     * texts.
     */
    fun handleMeeting(meetingId: String, data: Map<String, String>) {
        val doctor = data["doctor"]
        RemoteLog.i(TAG, "Video call push for meeting $meetingId")
        // Without a session the call cannot be joined; the meeting poller rings after login.
        if (!Session.instance.hasSessionId()) {
            RemoteLog.i(TAG, "No session, call push ignored")
            return
        }
        if (HeartBeatActivity.appInFront) {
            AppManager.get().launchCall(meetingId, doctor)
            return
        }
        showCallNotification(meetingId, doctor, data["title"] ?: doctor, data["alert"])
    }

    private fun showCallNotification(meetingId: String, doctor: String?, title: String?, text: String?) {
        val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        val ringIntent = PendingIntent.getActivity(
            context,
            NotificationRequestCodes.CALLING.code,
            DoctorCallingActivity.getIntent(context, meetingId, doctor, false, TAG),
            flags
        )
        // Its own request code keeps it from replacing the ringing intent.
        val answerIntent = PendingIntent.getActivity(
            context,
            NotificationRequestCodes.CALLING.code + 1,
            DoctorCallingActivity.getIntent(context, meetingId, doctor, true, TAG),
            flags
        )

        val notification = NotificationHelpers.builder(context, channel.id)
            .setContentTitle(title)
            .setContentText(text)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setContentIntent(ringIntent)
            .setFullScreenIntent(ringIntent, true)
            .addAction(
                R.drawable.ic_doctor_calling_answer,
                Language.getString("doctor_calling_answer"),
                answerIntent
            )
            .build()

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(
            NotificationHelpers.channel(channel.id, channel.name)
        )
        // The fixed code lets a missed-call push or the call screen cancel it.
        notificationManager.notify(NotificationRequestCodes.CALLING.code, notification)
    }

    private companion object {
        const val TAG = "VideoCallPushMessageHandler"
    }
}

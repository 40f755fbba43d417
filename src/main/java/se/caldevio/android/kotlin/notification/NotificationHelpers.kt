package se.caldevio.android.kotlin.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat

object NotificationHelpers {

    /**
     * A notification on [channelId] with the app's icon, that closes when tapped.
     */
    fun builder(context: Context, channelId: String): NotificationCompat.Builder =
        NotificationCompat.Builder(context, channelId)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.stat_notify_chat)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

    /**
     * A channel to create with NotificationManager.createNotificationChannel; by default its
     * notifications make a sound and pop up.
     */
    fun channel(
        id: String,
        name: String,
        importance: Int = NotificationManager.IMPORTANCE_HIGH
    ): NotificationChannel = NotificationChannel(id, name, importance)
}

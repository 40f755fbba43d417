/*
 * Stands in for Firebase Cloud Messaging's delivery (Google's servers and Play services can't be
 * had here). It does Firebase's share and no more: it hands the app's MessagingService a new token
 * and messages, on a worker thread as Firebase does.
 */
package se.caldevio.android.stubs.host

import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import se.caldevio.android.kotlin.firebase.MessagingService

object Firebase {
    fun newToken(token: String) = onWorker { it.onNewToken(token) }

    fun deliver(data: Map<String, String>) =
        onWorker { it.onMessageReceived(RemoteMessage.Builder("caldevio@fcm.googleapis.com").setData(data).build()) }

    private fun onWorker(call: (MessagingService) -> Unit) {
        val service = Robolectric.setupService(MessagingService::class.java)
        Thread { call(service) }.apply { start(); join() }
    }
}

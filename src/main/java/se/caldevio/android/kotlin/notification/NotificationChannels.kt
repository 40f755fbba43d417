package se.caldevio.android.kotlin.notification

/**
 * The app's notification channels: push messages, incoming video calls (ringing) and the ongoing
 * meeting's foreground service.
 */
object NotificationChannels {

    class Channel(val id: String, val name: String)

    val message = Channel("messages", "Messages")
    val incomingCall = Channel("incoming_call", "Incoming calls")
    val ongoingCall = Channel("ongoing_call", "Ongoing call")
}

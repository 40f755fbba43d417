package se.caldevio.android.kotlin.notification

/**
 * Ids of the app's notifications and their pending intents: the ringing call's notification is
 * cancelled by its code when the call is missed or another push comes in.
 */
enum class NotificationRequestCodes(val code: Int) {
    CALLING(1001),
    INBOX(1002)
}

/*
 * Holds an inbox load-state enum and payload classes that pair a state with messages, or carry a
 * sent message's id and text, an opened message, or an unread count.
 */
package se.caldevio.android.kotlin.inbox.event

import se.caldevio.android.kotlin.inbox.model.InboxMessage

class InboxEvent(
    val state: State,
    val messages: ArrayList<InboxMessage>
) {
    enum class State {
        IDLE,
        LOADING,
        READY,
        ERROR,
    }

    class StateUpdate(val state: State, val messages: ArrayList<InboxMessage>)
    class SentMessage(val id: String, val title: String?, val message: String?)
    class OpenMessage(val message: InboxMessage? = null)
    class UnreadCountUpdate(val count: Int)
}

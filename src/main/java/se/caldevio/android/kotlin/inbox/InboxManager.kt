/*
 * Keeps shared inbox state in a singleton: the message list, a load state, the last opened message
 * and an id waiting to be opened. API callbacks update the list and state, each setState posts a
 * StateUpdate with the current list, and unread counts go out as separate events. An id asked for
 * before its message is loaded is stored and a load is started; the list setter then opens it.
 */
package se.caldevio.android.kotlin.inbox

import com.squareup.otto.Produce

import se.caldevio.android.kotlin.post
import se.caldevio.android.kotlin.inbox.event.InboxEvent
import se.caldevio.android.kotlin.inbox.model.InboxMessage
import se.caldevio.android.utils.EventBus
import se.caldevio.android.utils.Language

class InboxManager private constructor() {
    private var requestedMessageId: String? = null
    var messages: ArrayList<InboxMessage> = ArrayList()
        private set(value) {
            field = value
            // A message asked for before the list was loaded is opened once it arrives
            if (requestedMessageId != null) {
                // State is still LOADING here, so if the id is still missing, requestMessage
                // stores it again, its load() returns early, and the clearing below drops it after
                // this one retry.
                requestMessage(requestedMessageId!!)
                requestedMessageId = null
            }
        }
    private var lastOpenMessageEvent: InboxEvent.OpenMessage = InboxEvent.OpenMessage()
    private val api = InboxAPI()
    private var state = InboxEvent.State.IDLE

    companion object {
        private val instance = InboxManager()
        fun get(): InboxManager {
            return instance
        }
    }

    init {
        EventBus.getInstance().register(this)
    }

    private fun setState(value: InboxEvent.State) {
        state = value
        EventBus.get().post(InboxEvent.StateUpdate(state, messages))
    }

    fun load() {
        // Overlapping loads are skipped; sendCopy also sets LOADING, so a load started during a
        // copy request is skipped too.
        if (state == InboxEvent.State.LOADING) {
            return
        }
        setState(InboxEvent.State.LOADING)
        api.fetchMessages { messages, success ->
            this@InboxManager.messages = messages
            setState(if (success) InboxEvent.State.READY else InboxEvent.State.ERROR)
            post(
                InboxEvent.UnreadCountUpdate(unreadCount)
            )
        }
    }

    fun refreshUnreadCount() {
        api.getUnreadCount { count, success ->
            if (success) {
                post(
                    InboxEvent.UnreadCountUpdate(count)
                )
            }
        }
    }

    val unreadCount: Int
        get() = messages.count { !it.read }

    fun deleteMessage(id: String) {
        val message: InboxMessage = messages.firstOrNull { it.id == id } ?: return
        // Removed in place before the server answers, which bypasses the setter; a failed delete
        // reloads the whole list.
        messages.removeAll { it.id == id }
        setState(InboxEvent.State.READY)
        api.deleteMessage(message) { success ->
            if (!success) {
                load()
            }
        }
    }

    fun requestMessage(id: String) {
        val message: InboxMessage? = messages.firstOrNull { it.id == id }
        if (message != null) {
            EventBus.get().post(
                InboxEvent.OpenMessage(message)
            )
            lastOpenMessageEvent = InboxEvent.OpenMessage(message)
        } else {
            requestedMessageId = id
            load()
        }
    }

    /**
     * Otto calls this as a subscriber to OpenMessage registers, so a screen registering later
     * still gets the last opened message.
     */
    @Produce
    fun produceOpenInboxMessageEvent(): InboxEvent.OpenMessage {
        return lastOpenMessageEvent
    }

    fun sendCopy(id: String) {
        setState(InboxEvent.State.LOADING)
        api.sendCopy(
            id,
            {
                setState(InboxEvent.State.IDLE)
                post(
                    InboxEvent.SentMessage(
                        id,
                        Language.getString("send_email_copy_success_title"),
                        Language.getString("send_email_copy_success_message")
                    )
                )
            },
            { error ->
                setState(InboxEvent.State.IDLE)
                // The error message is looked up as a string key; a null or empty result falls
                // back to the generic failure text.
                post(
                    InboxEvent.SentMessage(
                        id,
                        Language.getString("error"),
                        Language.getString(error.message ?: "").takeUnless { it.isNullOrEmpty() }
                            ?: Language.getString("failed_loading_data")
                    )
                )
            })
    }

    fun markMessageAsRead(message: InboxMessage) {
        // Clears the replayed event and any pending id, so later subscribers get an empty
        // OpenMessage.
        lastOpenMessageEvent = InboxEvent.OpenMessage()
        message.read = true
        api.markAsViewed(message)
        post(
            InboxEvent.UnreadCountUpdate(unreadCount)
        )
        requestedMessageId = null
    }
}

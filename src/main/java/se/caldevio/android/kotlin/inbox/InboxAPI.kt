/*
 * Wraps the inbox and badge endpoints over the HTTP helper and reports results to callbacks,
 * either with a success flag or with separate success and error handlers.
 */
package se.caldevio.android.kotlin.inbox

import com.google.gson.JsonObject
import org.json.JSONObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.inbox.model.InboxMessage

class InboxAPI {
    fun fetchMessages(callback: (ArrayList<InboxMessage>, Boolean) -> Unit) {
        HTTP.get("/api/view/inbox/messages")
            .request(JsonObject::class.java, { s ->
                val messages = s.getAsJsonArray("messages")
                // Each Gson element is re-parsed as an org.json object, and entries for which
                // InboxMessage.from returns null are dropped.
                val messagesList: ArrayList<InboxMessage> = ArrayList()
                messages.forEachIndexed { _, item ->
                    InboxMessage.from(JSONObject(item.toString()))?.let {
                        messagesList.add(
                            it
                        )
                    }
                }
                callback(messagesList, true)
            }, {
                // On failure the caller gets an empty list and false, so it can tell an error
                // apart from an empty inbox.
                callback(ArrayList(), false)
            })
    }

    fun getUnreadCount(callback: (Int, Boolean) -> Unit) {
        HTTP.get("/api/view/badge")
            .request(JsonObject::class.java, { s ->
                val count = s.get("count").asInt
                callback(count, true)
            }, {
                // Errors report a count of zero together with false.
                callback(0, false)
            })
    }


    fun deleteMessage(message: InboxMessage, callback: (Boolean) -> Unit) {
        // The message is addressed by its source and its id together in the path.
        HTTP.delete("/api/view/inbox/messages/${message.source}/${message.id}")
            .request({
                callback(true)
            }, {
                callback(false)
            })
    }

    fun markAsViewed(message: InboxMessage) {
        // The result is ignored because both the success and error handlers are empty.
        HTTP.post("/api/view/inbox/messages/viewed/${message.source}/${message.id}").request({}, {})
    }

    fun sendCopy(id: String, success: (Unit) -> Unit, error: (APIError) -> Unit) {
        HTTP
            .get("/api/user/email/copy/$id")
            .request({
                // The success handler receives Unit and carries no response data.
                success(Unit)
            }, { error(it) })
    }
}

/*
 * Parses inbox messages from JSON into a parcelable data class whose content is one of three
 * variants, chosen by a type string. Message fields are read first, then Content.from picks the
 * variant; an unknown type or a missing id or source makes the message null. Legacy-only accessors
 * let callers read the body, attachments and copy permission without matching on the variant.
 */
package se.caldevio.android.kotlin.inbox.model

import android.os.Parcel
import android.os.Parcelable

import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.parcel.Parcelize

import org.json.JSONObject

import se.caldevio.android.kotlin.inbox.ui.InboxMessageViewHolder
import se.caldevio.android.kotlin.screen.model.RawScreen
import se.caldevio.android.kotlin.util.string

@Parcelize
data class InboxMessage(
    var id: String,
    var sender: String?,
    var subject: String?,
    var date: String?,
    var imgUrl: String?,
    var read: Boolean,
    var content: Content,
    var source: String
) : Parcelable {

    /**
     * For non-legacy content these give an empty list, a null body and false for canSendCopy.
     */
    val attachments get() = (content as? Content.Legacy)?.attachments ?: listOf()
    val body get() = (content as? Content.Legacy)?.body
    val canSendCopy get() = (content as? Content.Legacy)?.canSendCopy ?: false

    companion object {
        fun from(jsonObject: JSONObject): InboxMessage? {
            val id = jsonObject.string("id") ?: return null
            // getJSONObject and getBoolean throw JSONException when the key is absent, so missing
            // content or read fails instead of returning null.
            val content = jsonObject.getJSONObject("content").let { Content.from(it) } ?: return null
            val source = jsonObject.string("source") ?: return null
            return InboxMessage(
                id = id,
                sender = jsonObject.string("sender"),
                subject = jsonObject.string("subject"),
                date = jsonObject.string("date"),
                imgUrl = jsonObject.string("img_url"),
                read = jsonObject.getBoolean("read"),
                content = content,
                source = source,
            )
        }
    }

    /**
     * Any view holder other than InboxMessageViewHolder is left untouched.
     */
    fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? InboxMessageViewHolder)?.setup(this)
    }

    sealed class Content(val type: Type) : Parcelable {

        companion object {
            /**
             * Compares the type string with each Type.value. A missing or unrecognised type
             * returns null, which InboxMessage.from turns into a null message.
             */
            fun from(json: JSONObject): Content? {
                val type = json.string("type")
                return if (type == Type.LEGACY.value) {
                    Legacy(
                        json.string("body"),
                        InboxAttachment.from(json.getJSONArray("attachments")),
                        json.getBoolean("can_send_copy")
                    )
                } else if (type == Type.SCREEN.value) {
                    // The screen object is kept as its serialized JSON text.
                    ScreenBundled(RawScreen(json.getJSONObject("screen").toString()))
                } else if (type == Type.SCREEN_RESOURCE.value) {
                    ScreenResource(json.getString("resource"))
                } else {
                    null
                }
            }
        }

        /**
         * These values must match the JSON type strings exactly, since Content.from compares them
         * with ==.
         */
        enum class Type(val value: String) {
            LEGACY("legacy"),
            SCREEN("screen"),
            SCREEN_RESOURCE("screen_resource")
        }

        @Parcelize
        class Legacy(
            val body: String?,
            val attachments: List<InboxAttachment>,
            val canSendCopy: Boolean
        ) : Content(Type.LEGACY), Parcelable

        @Parcelize
        class ScreenBundled(val raw: RawScreen) : Content(Type.SCREEN), Parcelable

        @Parcelize
        class ScreenResource(val resource: String) : Content(Type.SCREEN_RESOURCE), Parcelable
    }
}

package se.caldevio.android.kotlin.flow.model

import org.json.JSONObject
import se.caldevio.android.kotlin.util.string

/**
 * A confirmation a step asks for, e.g. before leaving the flow.
 */
class Message(val title: String, val message: String, val confirmText: String, val cancelText: String) {
    companion object {
        /**
         * {title, message, confirm_text, cancel_text}; null when any is missing.
         */
        fun from(json: JSONObject?): Message? {
            json ?: return null
            return Message(
                json.string("title") ?: return null,
                json.string("message") ?: return null,
                json.string("confirm_text") ?: return null,
                json.string("cancel_text") ?: return null
            )
        }
    }
}

/*
 * Parses a card from JSON, where the type field picks the content parser. A card whose content
 * cannot be resolved comes back as null. Background and ripple colours default to white, while the
 * badge and the action are optional.
 */
package se.caldevio.android.kotlin.screen.model

import org.json.JSONObject

import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

data class Card(val backgroundColor: Int,
                val badgeValue: String?,
                val action: Action?,
                val content: Content,
                val rippleColor: Int
) {
    companion object {
        fun from(jsonObject: JSONObject): Card? {
            // Content is resolved first, so an unknown type stops parsing before any other field
            // is read.
            val content = getContent(jsonObject) ?: return null
            return Card(
                backgroundColor = Colors.get(jsonObject, "background_color", ColorReference.white),
                badgeValue = jsonObject.string("badge_value"),
                action = Action.from(jsonObject.optJSONObject("action")),
                content = content,
                rippleColor = Colors.get(jsonObject, "ripple_color", ColorReference.white)
            )
        }

        /**
         * Any type other than basic or inline_button, including a missing one, yields null.
         */
        private fun getContent(jsonObject: JSONObject): Content? = when (jsonObject.string("type")) {
            "basic" -> BasicCard.from(jsonObject)
            "inline_button" -> InlineButtonCard.from(jsonObject)
            else -> null
        }
    }

}

/*
 * Holds the titles, info texts and three optional icons of a basic card, read from JSON by from.
 * Each icon comes from RemoteImage.fromOrNull applied to an optional nested object, and each text
 * comes from string.
 */
package se.caldevio.android.kotlin.screen.model

import org.json.JSONObject

import se.caldevio.android.kotlin.util.string

data class BasicCard(
    val topIcon: RemoteImage?,
    val bottomIcon: RemoteImage?,
    val topTitle: String?,
    val bottomTitle: String?,
    val topInfo: String?,
    val bottomInfo: String?,
    val topRightIcon: RemoteImage?
) : Content() {

    companion object {
        fun from(jsonObject: JSONObject): BasicCard {
            // No key is required, so unlike the screen parts, from has no early null return and
            // always builds a card.
            return BasicCard(
                topIcon = RemoteImage.fromOrNull(jsonObject.optJSONObject("top_icon")),
                bottomIcon = RemoteImage.fromOrNull(jsonObject.optJSONObject("bottom_icon")),
                topTitle = jsonObject.string("top_title"),
                bottomTitle = jsonObject.string("bottom_title"),
                topInfo = jsonObject.string("top_info"),
                bottomInfo = jsonObject.string("bottom_info"),
                topRightIcon = RemoteImage.fromOrNull(jsonObject.optJSONObject("top_right_icon"))
            )
        }
    }
}

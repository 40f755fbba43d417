/*
 * Parses a button description from JSON into an immutable data class, whose equality and hashing
 * come from its constructor properties. A null object yields null, and every key inside a present
 * object is optional.
 */
package se.caldevio.android.kotlin.screen.model

import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.util.Colors

data class InnerButton(
  val title: String,
  val textColor: Int,
  val textColorActive: Int,
  val buttonColor: Int,
  val buttonColorActive: Int,
  val leadingMargin: Int = 0,
  val trailingMargin: Int = 0,
  val action: Action?,
  val enabled: Boolean,
  val buttonHeight: Int
) {
  companion object {
    /**
     * Missing keys fall back to an empty title, margins of 0, enabled true and a height of 40. The
     * colour lookups are given the white, white, primary and primaryPress references. For example,
     * {"title":"OK"} gives an enabled button titled OK that is 40 high.
     */
    fun from(jsonObject: JSONObject?): InnerButton? {
      jsonObject ?: return null
      val title = jsonObject.optString("title", "")
      val textColor = Colors.get(jsonObject, "text_color", ColorReference.white)
      val textColorActive =
        Colors.get(jsonObject, "text_color_active", ColorReference.white)
      val buttonColor = Colors.get(jsonObject, "button_color", ColorReference.primary)
      val buttonColorActive = Colors.get(jsonObject, "button_color_active", ColorReference.primaryPress)
      val leadingMargin = jsonObject.optInt("leading_margin", 0)
      val trailingMargin = jsonObject.optInt("trailing_margin", 0)
      val action = Action.from(jsonObject.optJSONObject("action"))
      val enabled = jsonObject.optBoolean("enabled", true)
      val buttonHeight = jsonObject.optInt("button_height", 40)

      return InnerButton(
        title,
        textColor,
        textColorActive,
        buttonColor,
        buttonColorActive,
        leadingMargin,
        trailingMargin,
        action,
        enabled,
        buttonHeight
      )
    }
  }
}

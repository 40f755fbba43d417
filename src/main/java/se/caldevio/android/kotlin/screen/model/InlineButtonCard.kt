/*
 * Builds a card-style content model from a JSON object and gives it value equality over its seven
 * fields. The companion's from reads each key, and equals and hashCode compare and hash the same
 * fields, so cards that are equal also hash alike.
 */
package se.caldevio.android.kotlin.screen.model

import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

class InlineButtonCard(
  val topIcon: RemoteImage?,
  val topTitle: String?,
  val topInfo: String?,
  val bottomLeadingText: String?,
  val buttonTitleText: String?,
  val buttonColor: Int,
  val topRightIcon: RemoteImage?
) : Content() {

  companion object {
    /**
     * Icon keys that are missing or not objects give null through optJSONObject before
     * RemoteImage.fromOrNull sees them. The button colour lookup is passed ColorReference.primary
     * as its colour reference.
     */
    fun from(jsonObject: JSONObject): InlineButtonCard {
      val topIcon = RemoteImage.fromOrNull(jsonObject.optJSONObject("top_icon"))
      val topTitle = jsonObject.string("top_title")
      val topInfo = jsonObject.string("top_info")
      val bottomLeadingText = jsonObject.string("bottom_leading_text")
      val buttonTitleText = jsonObject.string("button_title_text")
      val buttonColor = Colors.get(jsonObject, "button_color", ColorReference.primary)
      val topRightIcon = RemoteImage.fromOrNull(jsonObject.optJSONObject("top_right_icon"))
      return InlineButtonCard(
        topIcon,
        topTitle,
        topInfo,
        bottomLeadingText,
        buttonTitleText,
        buttonColor,
        topRightIcon
      )
    }

  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is InlineButtonCard) return false

    if (topIcon != other.topIcon) return false
    if (topTitle != other.topTitle) return false
    if (topInfo != other.topInfo) return false
    if (bottomLeadingText != other.bottomLeadingText) return false
    if (buttonTitleText != other.buttonTitleText) return false
    if (buttonColor != other.buttonColor) return false
    if (topRightIcon != other.topRightIcon) return false

    return true
  }

  override fun hashCode(): Int {
    // A null field hashes as 0, and each step multiplies the running value by 31 before adding the
    // next field. Field order therefore matters: swapping the topTitle and topInfo values usually
    // changes the hash.
    var result = topIcon?.hashCode() ?: 0
    result = 31 * result + (topTitle?.hashCode() ?: 0)
    result = 31 * result + (topInfo?.hashCode() ?: 0)
    result = 31 * result + (bottomLeadingText?.hashCode() ?: 0)
    result = 31 * result + (buttonTitleText?.hashCode() ?: 0)
    result = 31 * result + buttonColor
    result = 31 * result + (topRightIcon?.hashCode() ?: 0)
    return result
  }

}

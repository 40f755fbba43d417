/*
 * Describes one screen part showing a title and a button image, built from JSON and shown in a
 * RecyclerView. The companion's from builds the part, create makes a ScreenTitleButtonViewHolder,
 * and bind hands this part and the inherited actionListener to that holder. equals and hashCode
 * cover the same nine constructor fields.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenTitleButtonViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

class TitleButtonPart(
  override val id: String,
  override val bgColor: Int?,
  val action: Action?,
  val attributedText: XMLAttributedText?,
  val topMargin: Int,
  val bottomMargin: Int,
  val buttonImageName: String,
  val buttonImageHeight: Int,
  val highlightColor: String?
) : ScreenPart() {

  /**
   * Constant for the class, so every TitleButtonPart reports the same view type.
   */
  override val viewType: Int = 69

  override fun create(parent: ViewGroup): RecyclerView.ViewHolder {
    return ScreenTitleButtonViewHolder.create(parent)
  }

  /**
   * Because of the safe cast, a holder of any other type is left untouched instead of throwing.
   */
  override fun bind(viewHolder: RecyclerView.ViewHolder) {
    (viewHolder as? ScreenTitleButtonViewHolder)?.setup(this, actionListener)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is TitleButtonPart) return false

    if (id != other.id) return false
    if (bgColor != other.bgColor) return false
    if (action != other.action) return false
    if (attributedText != other.attributedText) return false
    if (topMargin != other.topMargin) return false
    if (bottomMargin != other.bottomMargin) return false
    if (buttonImageName != other.buttonImageName) return false
    if (buttonImageHeight != other.buttonImageHeight) return false
    if (highlightColor != other.highlightColor) return false

    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    // bgColor is already an Int, so it is added directly, with null counted as 0. A null bgColor
    // and a zero bgColor therefore hash alike, although equals tells them apart.
    result = 31 * result + (bgColor ?: 0)
    result = 31 * result + (action?.hashCode() ?: 0)
    result = 31 * result + (attributedText?.hashCode() ?: 0)
    result = 31 * result + topMargin
    result = 31 * result + bottomMargin
    result = 31 * result + buttonImageName.hashCode()
    result = 31 * result + buttonImageHeight
    result = 31 * result + (highlightColor?.hashCode() ?: 0)
    return result
  }

  companion object {
    fun from(jsonObject: JSONObject): TitleButtonPart? {
      // If string gives null for the id, parsing stops here and the whole part is null, so callers
      // must handle an absent part.
      val id = jsonObject.string("id") ?: return null
      val bgColor = Colors.get(jsonObject, "bg_color")
      val action = Action.from(jsonObject.optJSONObject("action"))
      val attributedText = jsonObject.string("attributed_text")?.let { XMLAttributedText.fromXml(it) }
      // optInt returns the default of 20 here, and 32 for the image height, when the key is absent
      // or not numeric.
      val topMargin = jsonObject.optInt("top_margin", 20)
      val bottomMargin = jsonObject.optInt("bottom_margin", 20)
      val buttonImageName = jsonObject.optString("button_image_name", "icon_empty")
      val buttonImageHeight = jsonObject.optInt("button_image_height", 32)
      // Without a fallback, optString returns an empty string for a missing key, so this path
      // never stores null in highlightColor.
      val highlightColor = jsonObject.optString("highlight_color")

      return TitleButtonPart(id, bgColor, action, attributedText, topMargin, bottomMargin, buttonImageName, buttonImageHeight, highlightColor)
    }
  }
}

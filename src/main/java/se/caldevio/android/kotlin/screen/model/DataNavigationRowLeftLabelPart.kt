/*
 * Models one navigation row in a screen list whose label sits on the left; it is built from a JSON
 * object and drawn by a RecyclerView holder. The companion from reads each key with a fallback
 * value and returns null only when no id can be read. create builds a
 * ScreenDataNavigationRowLeftLabelViewHolder, and bind hands that holder this part along with the
 * inherited actionListener. hasImage and hasIcon report whether an image or icon source is set.
 * equals and hashCode compare all sixteen constructor properties.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Strings
import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenDataNavigationRowLeftLabelViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

/**
 * Immutable row model: every property is a val fixed at construction, so a changed row needs a new
 * instance. The image and the icon can each come from a name or a URL, and each has its own
 * height.
 */
class DataNavigationRowLeftLabelPart (
    override val id: String,
    override val bgColor: Int?,
    val action: Action?,
    val topMargin: Int,
    val bottomMargin: Int,
    val minimumHeight: Int,
    val attributedText: XMLAttributedText?,
    val imageUrl: String?,
    val imageName: String?,
    val imageHeight: Int,
    val iconName: String?,
    val iconUrl: String?,
    val iconHeight: Int,
    val rippleColor: Int,
    val leadingMargin: Int,
    val trailingMargin: Int
) : ScreenPart() {

    /**
     * RecyclerView recycles holders only among items that report the same view type, so this value
     * must stay paired with the holder class that create builds.
     */
    override val viewType: Int = 66

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder {
        return ScreenDataNavigationRowLeftLabelViewHolder.create(parent)
    }

    /**
     * Because of the safe cast, a holder of any other class is ignored instead of throwing a
     * ClassCastException.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenDataNavigationRowLeftLabelViewHolder)?.setup(this, actionListener)
    }

    /**
     * True if either source is non-empty. An empty string counts as absent, which matters because
     * from stores the empty string that optString returns for a missing key.
     */
    fun hasImage(): Boolean = !Strings.isNullOrEmpty(imageName) || !Strings.isNullOrEmpty(imageUrl)

    fun hasIcon(): Boolean = !Strings.isNullOrEmpty(iconName) || !Strings.isNullOrEmpty(iconUrl)

    /**
     * Compares every constructor property in declaration order and returns false at the first
     * difference. The identity check only short-cuts the case where both sides are the same
     * instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataNavigationRowLeftLabelPart) return false
        if (id != other.id) return false
        if (bgColor != other.bgColor) return false
        if (action != other.action) return false
        if (topMargin != other.topMargin) return false
        if (bottomMargin != other.bottomMargin) return false
        if (minimumHeight != other.minimumHeight) return false
        if (attributedText != other.attributedText) return false
        if (imageUrl != other.imageUrl) return false
        if (imageName != other.imageName) return false
        if (imageHeight != other.imageHeight) return false
        if (iconName != other.iconName) return false
        if (iconUrl != other.iconUrl) return false
        if (iconHeight != other.iconHeight) return false
        if (rippleColor != other.rippleColor) return false
        if (leadingMargin != other.leadingMargin) return false
        if (trailingMargin != other.trailingMargin) return false
        return true
    }

    /**
     * Mixes in exactly the properties that equals compares, so equal parts always hash alike. A
     * null value adds 0: with a null bgColor and a null action, the first three steps give h, then
     * 31h, then 961h, where h is id.hashCode(). Int overflow simply wraps.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (bgColor ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + topMargin
        result = 31 * result + bottomMargin
        result = 31 * result + minimumHeight
        result = 31 * result + (attributedText?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (imageName?.hashCode() ?: 0)
        result = 31 * result + imageHeight
        result = 31 * result + (iconName?.hashCode() ?: 0)
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        result = 31 * result + iconHeight
        result = 31 * result + rippleColor
        result = 31 * result + leadingMargin
        result = 31 * result + trailingMargin
        return result
    }

    companion object {
        fun from(jsonObject: JSONObject): DataNavigationRowLeftLabelPart? {
            // The id is the only required key. If string yields null for it, no part is built and
            // the caller gets null.
            val id = jsonObject.string("id") ?: return null
            val bgColor = Colors.get(jsonObject, "bg_color")
            // optJSONObject gives null when "action" is missing or is not an object, and that null
            // is passed straight to Action.from.
            val action = Action.from(jsonObject.optJSONObject("action"))
            // Layout values fall back to fixed defaults when a key is absent or cannot be read as
            // a number: 20 for the top and bottom margins and 60 for the minimum height.
            val topMargin = jsonObject.optInt("top_margin", 20)
            val bottomMargin = jsonObject.optInt("bottom_margin", 20)
            val minimumHeight = jsonObject.optInt("minimum_height", 60)
            // optString never returns null, so this block always runs, and fromXml also receives
            // the empty string for a missing key.
            val attributedText = jsonObject.optString("attributed_text")?.let {
                XMLAttributedText.fromXml(it)
            }
            // Image and icon keys keep empty strings when absent, and hasImage and hasIcon rely on
            // that emptiness rather than on null. The default heights are 32 for the image and 24
            // for the icon.
            val imageUrl = jsonObject.optString("image_url")
            val imageName = jsonObject.optString("image_name")
            val imageHeight = jsonObject.optInt("image_height", 32)

            val iconName = jsonObject.optString("icon_name")
            val iconUrl = jsonObject.optString("icon_url")
            val iconHeight = jsonObject.optInt("icon_height", 24)

            val rippleColor = Colors.get(jsonObject, "ripple_color")

            // Both horizontal insets default to 40 when they are not given.
            val leadingMargin = jsonObject.optInt("leading_margin", 40)
            val trailingMargin = jsonObject.optInt("trailing_margin", 40)

            return DataNavigationRowLeftLabelPart(
                id,
                bgColor,
                action,
                topMargin,
                bottomMargin,
                minimumHeight,
                attributedText,
                imageUrl,
                imageName,
                imageHeight,
                iconName,
                iconUrl,
                iconHeight,
                rippleColor,
                leadingMargin,
                trailingMargin
            )
        }
    }
}

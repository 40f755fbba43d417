/*
 * Models a navigation row in a screen list that shows a label text and a second, right-hand text;
 * it is parsed from JSON and drawn by a ScreenDataNavigationRowRightLabelViewHolder. from reads
 * each key with a fallback and gives null only when no id can be read. create builds the holder,
 * and bind passes it this part with the inherited actionListener. hasImage and hasIcon report
 * whether an image or icon source is set. equals and hashCode compare all fifteen properties.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Strings
import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenDataNavigationRowRightLabelViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

/**
 * Has the same layout, image and icon properties as the left-label row, plus rightAttributedText,
 * and takes no leading or trailing margins.
 */
class DataNavigationRowRightLabelPart(
    override val id: String,
    override val bgColor: Int?,
    val action: Action?,
    val topMargin: Int,
    val bottomMargin: Int,
    val minimumHeight: Int,
    val attributedText: XMLAttributedText?,
    val rightAttributedText: XMLAttributedText?,
    val imageUrl: String?,
    val imageName: String?,
    val imageHeight: Int,
    val iconName: String?,
    val iconUrl: String?,
    val iconHeight: Int,
    val rippleColor: Int,
) : ScreenPart() {

    /**
     * Differs from the left-label row's 66, so RecyclerView never hands one row kind's recycled
     * holder to the other.
     */
    override val viewType: Int = 68

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder {
        return ScreenDataNavigationRowRightLabelViewHolder.create(parent)
    }

    /**
     * If the holder is of another class, the safe cast makes this call do nothing.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenDataNavigationRowRightLabelViewHolder)?.setup(this, actionListener)
    }

    /**
     * An empty name or URL counts as no source. Since from keeps optString's empty result for
     * absent keys, a row with neither key reports false here.
     */
    fun hasImage(): Boolean = !Strings.isNullOrEmpty(imageName) || !Strings.isNullOrEmpty(imageUrl)

    fun hasIcon(): Boolean = !Strings.isNullOrEmpty(iconName) || !Strings.isNullOrEmpty(iconUrl)

    /**
     * Also compares rightAttributedText, so two rows that differ only in their right-hand text are
     * not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataNavigationRowRightLabelPart) return false
        if (id != other.id) return false
        if (bgColor != other.bgColor) return false
        if (action != other.action) return false
        if (topMargin != other.topMargin) return false
        if (bottomMargin != other.bottomMargin) return false
        if (minimumHeight != other.minimumHeight) return false
        if (attributedText != other.attributedText) return false
        if (rightAttributedText != other.rightAttributedText) return false
        if (imageUrl != other.imageUrl) return false
        if (imageName != other.imageName) return false
        if (imageHeight != other.imageHeight) return false
        if (iconName != other.iconName) return false
        if (iconUrl != other.iconUrl) return false
        if (iconHeight != other.iconHeight) return false
        if (rippleColor != other.rippleColor) return false
        return true
    }

    /**
     * rightAttributedText is mixed in right after attributedText, so swapping the two texts
     * generally changes the hash, because each step is multiplied by 31.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (bgColor ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + topMargin
        result = 31 * result + bottomMargin
        result = 31 * result + minimumHeight
        result = 31 * result + (attributedText?.hashCode() ?: 0)
        result = 31 * result + (rightAttributedText?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (imageName?.hashCode() ?: 0)
        result = 31 * result + imageHeight
        result = 31 * result + (iconName?.hashCode() ?: 0)
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        result = 31 * result + iconHeight
        result = 31 * result + rippleColor
        return result
    }


    companion object {
        fun from(jsonObject: JSONObject): DataNavigationRowRightLabelPart? {
            // A missing id ends parsing with null. Every other key has a default, so any object
            // with a readable id yields a part.
            val id = jsonObject.string("id") ?: return null
            val bgColor = Colors.get(jsonObject, "bg_color")
            val action = Action.from(jsonObject.optJSONObject("action"))
            // Defaults are 20 for each vertical margin and 60 for the minimum height.
            val topMargin = jsonObject.optInt("top_margin", 20)
            val bottomMargin = jsonObject.optInt("bottom_margin", 20)
            val minimumHeight = jsonObject.optInt("minimum_height", 60)
            // Both text keys are read with optString, which returns an empty string rather than
            // null, so fromXml runs for each text even when its key is missing.
            val attributedText = jsonObject.optString("attributed_text")?.let {
                XMLAttributedText.fromXml(it)
            }
            val rightAttributedText = jsonObject.optString("right_attributed_text")?.let {
                XMLAttributedText.fromXml(it)
            }

            // Absent image and icon keys stay empty strings, which hasImage and hasIcon treat as
            // no source. The heights default to 32 and 24.
            val imageUrl = jsonObject.optString("image_url")
            val imageName = jsonObject.optString("image_name")
            val imageHeight = jsonObject.optInt("image_height", 32)

            val iconName = jsonObject.optString("icon_name")
            val iconUrl = jsonObject.optString("icon_url")
            val iconHeight = jsonObject.optInt("icon_height", 24)

            // Ripple color is read through the same Colors.get helper as the background color.
            val rippleColor = Colors.get(jsonObject, "ripple_color")

            return DataNavigationRowRightLabelPart(
                id,
                bgColor,
                action,
                topMargin,
                bottomMargin,
                minimumHeight,
                attributedText,
                rightAttributedText,
                imageUrl,
                imageName,
                imageHeight,
                iconName,
                iconUrl,
                iconHeight,
                rippleColor,
            )
        }
    }
}

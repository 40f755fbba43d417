/*
 * Models one screen row with XML-styled text, a second styled text for the right side, an optional
 * image, configurable margins, a minimum height and a background. The companion from parses it
 * from JSON, create makes a ScreenDataTextRowRightLabelViewHolder, and bind passes this part to
 * that holder's setup. equals and hashCode both cover all twelve constructor fields, so parts
 * built from identical JSON compare equal.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Strings
import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenDataTextRowRightLabelViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

class DataTextRowRightLabelPart(
    override val id: String,
    override val bgColor: Int?,
    val topMargin: Int,
    val bottomMargin: Int,
    val leadingMargin: Int,
    val trailingMargin: Int,
    val minimumHeight: Int,
    val attributedText: XMLAttributedText?,
    val rightAttributedText: XMLAttributedText?,
    val imageUrl: String?,
    val imageName: String?,
    val imageHeight: Int
) : ScreenPart() {
    /**
     * Constant view type for this row kind, distinct from the 59 and 22 used by the other parts
     * here.
     */
    override val viewType = 58

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder = ScreenDataTextRowRightLabelViewHolder.create(parent)

    /**
     * A holder of another type fails the safe cast and is left unbound without error.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenDataTextRowRightLabelViewHolder)?.setup(this)
    }

    /**
     * Empty strings count as missing because from fills both fields through optString, which
     * returns "" for an absent key.
     */
    fun hasImage(): Boolean =
        !Strings.isNullOrEmpty(imageName) || !Strings.isNullOrEmpty(imageUrl)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataTextRowRightLabelPart) return false

        // Keep this field list in step with hashCode, because equal parts must produce equal
        // hashes.
        if (id != other.id) return false
        if (bgColor != other.bgColor) return false
        if (topMargin != other.topMargin) return false
        if (bottomMargin != other.bottomMargin) return false
        if (leadingMargin != other.leadingMargin) return false
        if (trailingMargin != other.trailingMargin) return false
        if (minimumHeight != other.minimumHeight) return false
        if (attributedText != other.attributedText) return false
        if (rightAttributedText != other.rightAttributedText) return false
        if (imageUrl != other.imageUrl) return false
        if (imageName != other.imageName) return false
        if (imageHeight != other.imageHeight) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // Each step multiplies the running value by 31 and adds the next field. With an id hash of
        // 1 and bgColor 2, the value after this line is 31 * 1 + 2 = 33. A null color adds 0.
        result = 31 * result + (bgColor ?: 0)
        result = 31 * result + topMargin
        result = 31 * result + bottomMargin
        result = 31 * result + leadingMargin
        result = 31 * result + trailingMargin
        result = 31 * result + minimumHeight
        result = 31 * result + (attributedText?.hashCode() ?: 0)
        result = 31 * result + (rightAttributedText?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (imageName?.hashCode() ?: 0)
        result = 31 * result + imageHeight
        return result
    }

    companion object {
        /**
         * Returns null when string("id") gives null. The defaults differ from the left-label row:
         * minimum_height and image_height both fall back to 20 here, against 60 and 32 there.
         * Because optString gives "" for a missing key, both attributed-text lets always run, and
         * missing image keys become "" rather than null.
         */
        fun from(jsonObject: JSONObject): DataTextRowRightLabelPart? = jsonObject.string("id")?.let { id ->
            DataTextRowRightLabelPart(
                id = id,
                bgColor = Colors.get(jsonObject, "bg_color"),
                topMargin = jsonObject.optInt("top_margin", 20),
                bottomMargin = jsonObject.optInt("bottom_margin", 20),
                leadingMargin = jsonObject.optInt("leading_margin", 20),
                trailingMargin = jsonObject.optInt("trailing_margin", 20),
                minimumHeight = jsonObject.optInt("minimum_height", 20),
                attributedText = jsonObject.optString("attributed_text")?.let { XMLAttributedText.fromXml(it) },
                rightAttributedText = jsonObject.optString("right_attributed_text")?.let { XMLAttributedText.fromXml(it) },
                imageUrl = jsonObject.optString("image_url"),
                imageName = jsonObject.optString("image_name"),
                imageHeight = jsonObject.optInt("image_height", 20)
            )
        }
    }
}

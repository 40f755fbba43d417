/*
 * Models one screen row that shows XML-styled text with an optional image, configurable margins, a
 * minimum height and a background. The companion from builds it from a JSON object, create makes a
 * ScreenDataTextRowLeftLabelViewHolder, and bind hands this part to that holder's setup. equals
 * and hashCode cover every constructor field, so two parts parsed from identical JSON compare
 * equal and hash alike.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Strings
import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenDataTextRowLeftLabelViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

class DataTextRowLeftLabelPart(
    override val id: String,
    override val bgColor: Int?,
    val topMargin: Int,
    val bottomMargin: Int,
    val minimumHeight: Int,
    val attributedText: XMLAttributedText?,
    val imageUrl: String?,
    val imageName: String?,
    val imageHeight: Int,
    val leadingMargin: Int,
    val trailingMargin: Int
) : ScreenPart() {
    /**
     * Constant view type for this row kind; the other parts here use 58 and 22.
     */
    override val viewType = 59

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder = ScreenDataTextRowLeftLabelViewHolder.create(parent)

    /**
     * The safe cast turns a holder of any other type into a silent no-op.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenDataTextRowLeftLabelViewHolder)?.setup(this)
    }

    /**
     * from fills both fields with optString, which yields an empty string for a missing key, so
     * the empty check is what makes absent keys mean no image.
     */
    fun hasImage(): Boolean =
        !Strings.isNullOrEmpty(imageName) || !Strings.isNullOrEmpty(imageUrl)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataTextRowLeftLabelPart) return false

        // Keep this field list in step with hashCode, because equal parts must produce equal
        // hashes.
        if (id != other.id) return false
        if (bgColor != other.bgColor) return false
        if (topMargin != other.topMargin) return false
        if (bottomMargin != other.bottomMargin) return false
        if (minimumHeight != other.minimumHeight) return false
        if (attributedText != other.attributedText) return false
        if (imageUrl != other.imageUrl) return false
        if (imageName != other.imageName) return false
        if (imageHeight != other.imageHeight) return false
        if (leadingMargin != other.leadingMargin) return false
        if (trailingMargin != other.trailingMargin) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // A null bgColor adds 0, the same as the color value 0; equals still tells the two apart.
        result = 31 * result + (bgColor ?: 0)
        result = 31 * result + topMargin
        result = 31 * result + bottomMargin
        result = 31 * result + minimumHeight
        result = 31 * result + (attributedText?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (imageName?.hashCode() ?: 0)
        result = 31 * result + imageHeight
        result = 31 * result + leadingMargin
        result = 31 * result + trailingMargin
        return result
    }

    companion object {
        /**
         * Yields null when string("id") gives null, so no part is built without an id. Missing
         * numbers take the defaults shown; for example, no minimum_height gives 60 and no
         * image_height gives 32. optString returns "" rather than null for a missing key, so the
         * attributed_text let always runs and the image fields hold "" instead of null.
         */
        fun from(jsonObject: JSONObject): DataTextRowLeftLabelPart? = jsonObject.string("id")?.let { id ->
            DataTextRowLeftLabelPart(
                id = id,
                bgColor = Colors.get(jsonObject, "bg_color"),
                topMargin = jsonObject.optInt("top_margin", 20),
                bottomMargin = jsonObject.optInt("bottom_margin", 20),
                minimumHeight = jsonObject.optInt("minimum_height", 60),
                attributedText = jsonObject.optString("attributed_text")?.let { xml -> XMLAttributedText.fromXml(xml) },
                imageUrl = jsonObject.optString("image_url"),
                imageName = jsonObject.optString("image_name"),
                imageHeight = jsonObject.optInt("image_height", 32),
                leadingMargin = jsonObject.optInt("leading_margin", 20),
                trailingMargin = jsonObject.optInt("trailing_margin", 20)
            )
        }
    }
}

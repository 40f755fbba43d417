/*
 * Describes one banner row of a screen: an image with optional attributed text, margins and an
 * inner button, built from a JSON object and shown through a RecyclerView view holder. The
 * companion from reads each field with defaults and returns null when the id is missing. The list
 * adapter calls create to build a ScreenImageInfoBannerViewHolder, then bind hands this part and
 * its actionListener to that holder.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenImageInfoBannerViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

data class ImageInfoBannerPart(
        override val id: String,
        override val bgColor: Int?,
        val attributedText: XMLAttributedText?,
        val imageName: String?,
        val imageUrl: String?,
        val imageHeight: Int,
        val imageWidth: Int,
        val imageTopAligned: Boolean,
        val topMargin: Int,
        val bottomMargin: Int,
        val leadingMargin: Int,
        val trailingMargin: Int,
        val innerButton: InnerButton?
) : ScreenPart() {

    /**
     * Every banner part reports the same view type, 72, so all of them share one holder layout.
     */
    override val viewType: Int = 72

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder =
            ScreenImageInfoBannerViewHolder.create(parent)

    /**
     * The safe cast means a holder of any other class is skipped without an error instead of
     * throwing a ClassCastException.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenImageInfoBannerViewHolder)?.setup(this, actionListener)
    }

    companion object {
        fun from(jsonObject: JSONObject): ImageInfoBannerPart? {
            // The id is the only required key; without a string under "id" no part is built.
            val id: String = jsonObject.string("id") ?: return null
            // Missing image sizes become -1, margins default to 16 top and bottom and 20 leading
            // and trailing, and image_top_aligned defaults to false. Attributed text is parsed
            // from XML only when the key is present.
            return ImageInfoBannerPart(
                    id = id,
                    bgColor = Colors.get(jsonObject, "bg_color"),
                    attributedText = jsonObject.string("attributed_text")
                            ?.let { XMLAttributedText.fromXml(it) },
                    imageName = jsonObject.string("image_name"),
                    imageUrl = jsonObject.string("image_url"),
                    imageHeight = jsonObject.optInt("image_height", -1),
                    imageWidth = jsonObject.optInt("image_width", -1),
                    imageTopAligned = jsonObject.optBoolean("image_top_aligned", false),
                    topMargin = jsonObject.optInt("top_margin", 16),
                    bottomMargin = jsonObject.optInt("bottom_margin", 16),
                    leadingMargin = jsonObject.optInt("leading_margin", 20),
                    trailingMargin = jsonObject.optInt("trailing_margin", 20),
                    innerButton = InnerButton.from(jsonObject.optJSONObject("inner_button"))
            )
        }
    }
}

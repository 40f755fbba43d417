/*
 * Describes one screen part built from a JSON object: an optional attributed label beside a remote
 * image, with an optional action and layout mode, the image size and four margins. The companion's
 * from reads the JSON and gives back no part when the id is missing. create makes the matching
 * view holder, and bind hands this part and actionListener to that holder. hashCode folds viewType
 * in with the constructor properties.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject

import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenActionableImageAttributedLabelViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

data class ActionableImageAttributedLabelPart(
    override val id: String,
    override val bgColor: Int?,
    val attributedText: XMLAttributedText?,
    val action: Action?,
    val layoutMode: LayoutMode?,
    val image: RemoteImage?,
    val imageHeight: Int,
    val imageWidth: Int,
    val topMargin: Int,
    val bottomMargin: Int,
    val leadingMargin: Int,
    val trailingMargin: Int
) : ScreenPart() {

    /**
     * Fixed for every instance, so all parts of this class share one view type, and it is the last
     * value hashCode mixes in.
     */
    override val viewType = 78

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder = ScreenActionableImageAttributedLabelViewHolder.create(parent)

    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        // Any other holder type is ignored, so a mismatched holder is left unchanged rather than
        // failing on a cast.
        if (viewHolder is ScreenActionableImageAttributedLabelViewHolder) {
            viewHolder.setup(this, actionListener)
        }
    }

    // Includes the view type on top of the constructor properties
    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 fold: null references and a null bgColor add 0, Int fields
        // add their raw value, and overflow wraps silently as Kotlin Int arithmetic does.
        var result = id.hashCode()
        result = result * 31 + (bgColor ?: 0)
        result = result * 31 + (attributedText?.hashCode() ?: 0)
        result = result * 31 + (action?.hashCode() ?: 0)
        result = result * 31 + (layoutMode?.hashCode() ?: 0)
        result = result * 31 + (image?.hashCode() ?: 0)
        result = result * 31 + imageHeight
        result = result * 31 + imageWidth
        result = result * 31 + topMargin
        result = result * 31 + bottomMargin
        result = result * 31 + leadingMargin
        result = result * 31 + trailingMargin
        return result * 31 + viewType
    }

    companion object {
        fun from(jsonObject: JSONObject): ActionableImageAttributedLabelPart? {
            // When string("id") yields null, the elvis return exits from with null before any
            // object is built. Every other field falls back instead: absent numbers take the
            // defaults below, so a JSON object holding only an id gives a 38 by 38 image with
            // margins of 4 above and below and 20 at each side.
            return ActionableImageAttributedLabelPart(
                id = jsonObject.string("id") ?: return null,
                bgColor = Colors.get(jsonObject, "bg_color"),
                attributedText = jsonObject.string("attributed_text")?.let { xml -> XMLAttributedText.fromXml(xml) },
                action = Action.from(jsonObject.optJSONObject("action")),
                layoutMode = getLayoutMode(jsonObject),
                image = RemoteImage.from(jsonObject.optJSONObject("image")),
                imageHeight =  jsonObject.optInt("image_height", 38),
                imageWidth = jsonObject.optInt("image_width", 38),
                topMargin = jsonObject.optInt("top_margin", 4),
                bottomMargin = jsonObject.optInt("bottom_margin", 4),
                leadingMargin = jsonObject.optInt("leading_margin", 20),
                trailingMargin = jsonObject.optInt("trailing_margin", 20)
            )
        }

        /**
         * Only two values map to a mode: "inline" gives RIGHT and "aligned_trailing" gives END.
         * Any other value, including a null from string, gives a null layoutMode.
         */
        private fun getLayoutMode(json: JSONObject) = when (json.string("layout_mode")) {
            "inline" -> LayoutMode.RIGHT
            "aligned_trailing" -> LayoutMode.END
            else -> null
        }
    }
}

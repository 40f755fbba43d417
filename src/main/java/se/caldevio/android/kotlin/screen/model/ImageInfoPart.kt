/*
 * Describes a screen row with an image, a title and a subtitle, parsed from JSON and shown through
 * a ScreenImageInfoViewHolder. It uses the same create and bind steps as other screen parts, and
 * defines equals and hashCode by hand over all five fields.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenImageInfoViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

class ImageInfoPart(
        override val id: String,
        override val bgColor: Int?,
        val title: String?,
        val subtitle: String?,
        val imageName: String?
) : ScreenPart() {

    /**
     * Every instance uses view type 43.
     */
    override val viewType: Int = 43

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder =
            ScreenImageInfoViewHolder.create(parent)

    /**
     * A holder of another class is silently ignored.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenImageInfoViewHolder)?.setup(this)
    }

    companion object {
        fun from(json: JSONObject): ImageInfoPart? {
            // The return inside the id argument leaves from with null before the constructor runs,
            // so an object without "id" yields no part.
            return ImageInfoPart(
                        id = json.string("id") ?: return null,
                        title = json.string("title"),
                        subtitle = json.string("subtitle"),
                        imageName = json.string("image_name"),
                        bgColor = Colors.get(json, "bg_color")
                )
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Only another ImageInfoPart can be equal; subclasses and other part types never match.
        if (other !is ImageInfoPart) return false

        if (id != other.id) return false
        if (bgColor != other.bgColor) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (imageName != other.imageName) return false

        return true
    }

    override fun hashCode(): Int {
        // The fields are combined with the factor 31, in the same order as equals. bgColor is
        // added as its own Int value and null counts as 0, so equal parts always give equal
        // hashes.
        var result = id.hashCode()
        result = 31 * result + (bgColor ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + (imageName?.hashCode() ?: 0)
        return result
    }
}

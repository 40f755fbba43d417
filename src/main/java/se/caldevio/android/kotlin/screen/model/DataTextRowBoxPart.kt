/*
 * Models a boxed text row in a screen list with an optional title, a body text and a space value;
 * it is parsed from JSON and drawn by a ScreenDataTextRowBoxViewHolder. from needs only an id and
 * fills every other property from a default. Unlike the navigation rows, bind passes no action
 * listener, and the part has no action. equals and hashCode cover all seven properties.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenDataTextRowBoxViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

class DataTextRowBoxPart (
    override val id: String,
    override val bgColor: Int?,
    val topMargin: Int,
    val bottomMargin: Int,
    val space: Int,
    val title: XMLAttributedText?,
    val text: XMLAttributedText?
) : ScreenPart() {

    /**
     * Differs from the navigation rows' 66 and 68, so RecyclerView keeps this row's holders in a
     * separate recycle pool.
     */
    override val viewType: Int = 65

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder {
        return ScreenDataTextRowBoxViewHolder.create(parent)
    }

    /**
     * The holder receives only this part. A holder of another class is ignored by the safe cast.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenDataTextRowBoxViewHolder)?.setup(this)
    }

    /**
     * Two boxes are equal only if all seven properties match, including both parsed texts.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataTextRowBoxPart) return false
        if (id != other.id) return false
        if (bgColor != other.bgColor) return false
        if (topMargin != other.topMargin) return false
        if (bottomMargin != other.bottomMargin) return false
        if (space != other.space) return false
        if (title != other.title) return false
        if (text != other.text) return false
        return true
    }

    /**
     * Uses the same 31-multiplier scheme; a null title or text adds 0 at its step.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (bgColor ?: 0)
        result = 31 * result + topMargin
        result = 31 * result + bottomMargin
        result = 31 * result + space
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (text?.hashCode() ?: 0)
        return result
    }

    companion object {
        fun from(jsonObject: JSONObject): DataTextRowBoxPart? {
            // Without a readable id, the row is skipped and null is returned.
            val id = jsonObject.string("id") ?: return null
            val bgColor = Colors.get(jsonObject, "bg_color")
            // Defaults are 20 for each vertical margin and 12 for space.
            val topMargin = jsonObject.optInt("top_margin", 20)
            val bottomMargin = jsonObject.optInt("bottom_margin", 20)
            val space = jsonObject.optInt("space", 12)
            // optString returns an empty string for a missing key, so title and text are each
            // parsed by fromXml whether or not their key exists.
            val title = jsonObject.optString("title")?.let {
                XMLAttributedText.fromXml(it)
            }
            val text = jsonObject.optString("text")?.let {
                XMLAttributedText.fromXml(it)
            }
            return DataTextRowBoxPart(
                id,
                bgColor,
                topMargin,
                bottomMargin,
                space,
                title,
                text
            )
        }
    }
}

/*
 * Models a text header row with a color, font size, typeface and top margin. from parses it from
 * JSON, and it is shown through ScreenHeaderViewHolder via create and bind. equals and hashCode
 * cover all seven constructor fields.
 */
package se.caldevio.android.kotlin.screen.model

import android.graphics.Typeface
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenHeaderViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

class HeaderPart(
    override val id: String,
    override val bgColor: Int?,
    val title: String?,
    val textColor: Int,
    val fontSize: Float,
    val typeface: Typeface,
    val topMargin: Int
) : ScreenPart() {
    /**
     * Constant view type for headers, distinct from the 58 and 59 used by the data-text rows.
     */
    override val viewType = 22

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder = ScreenHeaderViewHolder.create(parent)

    /**
     * A holder of another type fails the safe cast and nothing is bound.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenHeaderViewHolder)?.setup(this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HeaderPart) return false

        if (id != other.id) return false
        if (bgColor != other.bgColor) return false
        if (title != other.title) return false
        if (textColor != other.textColor) return false
        if (fontSize != other.fontSize) return false
        if (typeface != other.typeface) return false
        if (topMargin != other.topMargin) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (bgColor ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + textColor
        result = 31 * result + fontSize.hashCode()
        result = 31 * result + typeface.hashCode()
        result = 31 * result + topMargin
        return result
    }

    companion object {
        /**
         * Returns null when string("id") gives null. The typeface is always Typeface.DEFAULT and
         * is never read from JSON. font_size is read as an Int (default 12) and widened to Float,
         * and top_margin defaults to 4. text_color goes through Colors.get with
         * ColorReference.textSoft as the third argument. A missing text key gives the title ""
         * rather than null.
         */
        fun from(jsonObject: JSONObject): HeaderPart? {
            return jsonObject.string("id")?.let { id ->
                HeaderPart(
                    id, Colors.get(jsonObject, "bg_color"),
                    jsonObject.optString("text"),
                    Colors.get(jsonObject, "text_color", ColorReference.textSoft),
                    jsonObject.optInt("font_size", 12).toFloat(),
                    Typeface.DEFAULT,
                    jsonObject.optInt("top_margin", 4)
                )
            }
        }
    }
}

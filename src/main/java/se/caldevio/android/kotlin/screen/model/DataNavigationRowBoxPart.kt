/*
 * Models a navigation row box part read from JSON, carrying an action, a title and text, an icon
 * and spacing values. The companion's from fills absent numeric fields with defaults. create
 * builds a ScreenDataNavigationRowBoxViewHolder, and bind passes that holder this part together
 * with actionListener.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject

import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenDataNavigationRowBoxViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

data class DataNavigationRowBoxPart(
    override val id: String,
    override val bgColor: Int?,
    val action: Action?,
    val topMargin: Int,
    val bottomMargin: Int,
    val space: Int,
    val title: XMLAttributedText?,
    val text: XMLAttributedText?,
    val iconName: String?,
    val iconHeight: Int,
    val rippleColor: Int
) : ScreenPart() {

    override val viewType = 67

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder =
        ScreenDataNavigationRowBoxViewHolder.create(parent)


    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenDataNavigationRowBoxViewHolder)?.setup(this, actionListener)
    }

    companion object {

        fun from(jsonObject: JSONObject): DataNavigationRowBoxPart? {
            // Only id is required, and its absence returns null for the whole part.
            val id = jsonObject.string("id") ?: return null
            val bgColor = Colors.get(jsonObject, "bg_color")
            val action = Action.from(jsonObject.optJSONObject("action"))
            // Margins default to 20, space to 12 and icon height to 24 when the key is absent or
            // cannot be read as an int.
            val topMargin = jsonObject.optInt("top_margin", 20)
            val bottomMargin = jsonObject.optInt("bottom_margin", 20)
            val space = jsonObject.optInt("space", 12)
            val title = XMLAttributedText.fromXml(jsonObject.optString("title"))
            val text = XMLAttributedText.fromXml(jsonObject.optString("text"))
            // optString returns an empty string rather than null when icon_name is missing, so
            // iconName is never null here.
            val iconName = jsonObject.optString("icon_name")
            val iconHeight = jsonObject.optInt("icon_height", 24)
            val rippleColor = Colors.get(jsonObject, "ripple_color")

            return DataNavigationRowBoxPart(id, bgColor, action, topMargin, bottomMargin, space, title, text, iconName, iconHeight, rippleColor)
        }
    }
}

/*
 * Describes a button part parsed from JSON, with attributed text, an action, normal and active
 * text and button colours, an icon with its tint, an enabled flag and image settings. from builds
 * it in one pass and returns null only when string("id") yields null. create and bind tie the part
 * to its view holder, and bind passes the part and actionListener only to a holder of the expected
 * type.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject

import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenAttributedButtonViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

data class AttributedButtonPart(
    override val id: String,
    override val bgColor: Int?,
    val action: Action?,
    val attributedText: XMLAttributedText?,
    val textColor: Int,
    val textColorActive: Int,
    val buttonColor: Int,
    val buttonColorActive: Int,
    val iconTint: Int,
    val icon : String?,
    val enabled: Boolean,
    val imageUrl: String?,
    val imageName: String?,
    val imageRadius: Float
) : ScreenPart() {

    override val viewType = 26

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder = ScreenAttributedButtonViewHolder.create(parent)

    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder is ScreenAttributedButtonViewHolder) {
            viewHolder.setup(this, actionListener)
        }
    }

    companion object {
        fun from(jsonObject: JSONObject): AttributedButtonPart? {
            // optString never yields null, so fromXml is called even when attributed_text is
            // absent, unlike the null-guarded parse in the label part.
            val attributedTextXml = jsonObject.optString("attributed_text")
            // Each colour except bgColor passes a ColorReference fallback to Colors.get, so those
            // Int colour fields always hold a value. icon, imageUrl and imageName come from
            // optString, so they hold an empty string rather than null when their key is absent.
            // enabled defaults to true.
            return AttributedButtonPart(
                id = jsonObject.string("id") ?: return null,
                bgColor = Colors.get(jsonObject, "bg_color"),
                action = Action.from(jsonObject.optJSONObject("action")),
                attributedText = XMLAttributedText.fromXml(attributedTextXml),
                textColor = Colors.get(jsonObject, "text_color", ColorReference.white),
                textColorActive = Colors.get(jsonObject, "text_color_active", ColorReference.white),
                buttonColor = Colors.get(jsonObject, "button_color", ColorReference.primary),
                buttonColorActive = Colors.get(jsonObject, "button_color_active", ColorReference.primaryPress),
                iconTint = Colors.get(jsonObject, "icon_tint", ColorReference.textHeadline),
                icon = jsonObject.optString("icon"),
                enabled = jsonObject.optBoolean("enabled", true),
                imageUrl = jsonObject.optString("image_url"),
                imageName = jsonObject.optString("image_name"),
                imageRadius = jsonObject.optInt("imageRadius", 32).toFloat()
            )
        }
    }
}

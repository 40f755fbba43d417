/*
 * Describes one toggle row with an attributed-text label for a screen list, built from JSON by
 * from(), which returns null when the id is missing and otherwise fills defaults for margins,
 * track colors, toggle width and minimum height. create() makes the matching view holder, and
 * bind() hands this part and the inherited actionListener to that holder's setup. equals and
 * hashCode cover every constructor value plus viewType, so two parts are equal only when all of
 * them match.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONObject
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenToggleAttributedLabelViewHolder
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.string

class ToggleAttributedLabelPart(
    override val id: String,
    override val bgColor: Int?,
    val action: Action?,
    val topMargin: Int,
    val bottomMargin: Int,
    val leadingMargin: Int,
    val trailingMargin: Int,
    val label: XMLAttributedText?,
    val trackColorRegular: Int,
    val trackColorActive: Int,
    val thumbColorRegular: Int?,
    val thumbColorActive: Int?,
    val toggleWidth: Int,
    val minHeight: Int,
    val rippleColor: Int,
    val isActive: Boolean,
) : ScreenPart() {

    /**
     * Same constant for every instance, and it is also compared in equals and mixed into hashCode.
     */
    override val viewType = 82

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder {
        return ScreenToggleAttributedLabelViewHolder.create(parent)
    }

    /**
     * A holder of any other type fails the safe cast and is left unbound, with no error raised.
     */
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenToggleAttributedLabelViewHolder)?.setup(this, actionListener)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Exact class check, so an instance of a subclass never equals this part even when every
        // field matches.
        if (javaClass != other?.javaClass) return false

        other as ToggleAttributedLabelPart

        if (id != other.id) return false
        if (bgColor != other.bgColor) return false
        if (action != other.action) return false
        if (topMargin != other.topMargin) return false
        if (bottomMargin != other.bottomMargin) return false
        if (leadingMargin != other.leadingMargin) return false
        if (trailingMargin != other.trailingMargin) return false
        if (label != other.label) return false
        if (trackColorRegular != other.trackColorRegular) return false
        if (trackColorActive != other.trackColorActive) return false
        if (thumbColorRegular != other.thumbColorRegular) return false
        if (thumbColorActive != other.thumbColorActive) return false
        if (toggleWidth != other.toggleWidth) return false
        if (minHeight != other.minHeight) return false
        if (rippleColor != other.rippleColor) return false
        if (isActive != other.isActive) return false
        if (viewType != other.viewType) return false

        return true
    }

    /**
     * Folds the fields in the same order as equals with the multiplier 31; a null color, action or
     * label adds 0, so a part with thumbColorRegular null hashes like one with that color set to
     * 0, though equals still tells them apart.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (bgColor ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        result = 31 * result + topMargin
        result = 31 * result + bottomMargin
        result = 31 * result + leadingMargin
        result = 31 * result + trailingMargin
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + trackColorRegular
        result = 31 * result + trackColorActive
        result = 31 * result + (thumbColorRegular ?: 0)
        result = 31 * result + (thumbColorActive ?: 0)
        result = 31 * result + toggleWidth
        result = 31 * result + minHeight
        result = 31 * result + rippleColor
        result = 31 * result + isActive.hashCode()
        result = 31 * result + viewType
        return result
    }

    companion object {
        fun from(jsonObject: JSONObject): ToggleAttributedLabelPart? {
            // A missing id aborts parsing and yields null; every other field has a default or is
            // allowed to stay null.
            val id = jsonObject.string("id") ?: return null
            // Android-only overrides that may be absent, which leaves the thumb colors to
            // Colors.get and the toggle width at its default.
            val androidProperties = jsonObject.optJSONObject("android_properties")
            val bgColor = Colors.get(jsonObject, "bg_color")
            val action = Action.from(jsonObject.optJSONObject("action"))
            val topMargin: Int = jsonObject.optInt("top_margin", 0)
            val bottomMargin: Int = jsonObject.optInt("bottom_margin", 0)
            // Horizontal margins default to 20, while the vertical ones default to 0.
            val leadingMargin: Int = jsonObject.optInt("leading_margin", 20)
            val trailingMargin: Int = jsonObject.optInt("trailing_margin", 20)
            // The label is parsed from an XML string; without attributed_text it stays null.
            val label = jsonObject.string("attributed_text")?.let { XMLAttributedText.fromXml(it) }
            // Track colors fall back to the uiIdle and primary references, so unlike the nullable
            // thumb colors they always get a value.
            val trackColorRegular = Colors.get(jsonObject, "toggle_color", ColorReference.uiIdle)
            val trackColorActive = Colors.get(jsonObject, "toggle_color_active", ColorReference.primary)
            val thumbColorRegular = Colors.get(androidProperties, "toggle_thumb_color")
            val thumbColorActive = Colors.get(androidProperties, "toggle_thumb_color_active")
            // The safe call covers a missing android_properties object and optInt covers a missing
            // key; both cases give 54.
            val toggleWidth: Int = androidProperties?.optInt("toggle_width", 54) ?: 54
            val minHeight: Int = jsonObject.optInt("min_height", 60)
            val rippleColor = Colors.get(jsonObject, "ripple_color")
            // Initial state of the toggle, off unless is_active is true.
            val isActive: Boolean = jsonObject.optBoolean("is_active", false)

            return ToggleAttributedLabelPart(
                id = id,
                bgColor = bgColor,
                action = action,
                topMargin = topMargin,
                bottomMargin = bottomMargin,
                leadingMargin = leadingMargin,
                trailingMargin = trailingMargin,
                label = label,
                trackColorRegular = trackColorRegular,
                trackColorActive = trackColorActive,
                thumbColorRegular = thumbColorRegular,
                thumbColorActive = thumbColorActive,
                toggleWidth = toggleWidth,
                minHeight = minHeight,
                rippleColor = rippleColor,
                isActive = isActive,
            )
        }
    }
}

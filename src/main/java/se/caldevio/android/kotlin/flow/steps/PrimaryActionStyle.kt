package se.caldevio.android.kotlin.flow.steps

import org.json.JSONObject
import se.caldevio.android.kotlin.util.string

/**
 * The bottom next button: its title, whether it has an arrow (null: it has), an image name and the
 * side of the text the image goes on ("left" or "right").
 */
class BottomButtonConfig(val title: String?, val hasArrow: Boolean? = null, val imageName: String? = null, val imageSide: String? = null)

/**
 * How a step shows its primary action: as the toolbar button, as the bottom button, or not at all.
 */
sealed class PrimaryActionStyle {
    companion object {
        /**
         * {type: navigation_button|bottom_button|none, title?, has_arrow?, image_name?,
         * image_side?}; null for a
         * missing object or an unknown type.
         */
        fun from(json: JSONObject?): PrimaryActionStyle? {
            json ?: return null
            val title = json.string("title")
            return when (json.string("type")) {
                "navigation_button" -> PrimaryActionNavigationButton(title)
                "bottom_button" -> PrimaryActionBottomButton(
                    BottomButtonConfig(
                        title,
                        if (json.has("has_arrow")) json.optBoolean("has_arrow") else null,
                        json.string("image_name"),
                        json.string("image_side")
                    )
                )
                "none" -> PrimaryActionNone
                else -> null
            }
        }
    }
}

class PrimaryActionNavigationButton(val title: String?) : PrimaryActionStyle()

class PrimaryActionBottomButton(val config: BottomButtonConfig) : PrimaryActionStyle()

object PrimaryActionNone : PrimaryActionStyle()

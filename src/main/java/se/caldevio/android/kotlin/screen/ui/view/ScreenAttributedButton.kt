/*
 * Builds a horizontal, centred button from an AttributedButtonPart. setup sets the attributed
 * text, colours that change with the touch state, a rounded background, the enabled flag and the
 * click listener. It also sizes an image placed before the text and clips it to an oval. The image
 * is loaded from a url with Picasso, or else looked up by drawable name, and is hidden when
 * neither gives one.
 */
package se.caldevio.android.kotlin.screen.ui.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.extension.defineAccessibilityRoleAsButton
import se.caldevio.android.kotlin.screen.model.AttributedButtonPart
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.DpUtil

/**
 * A button of attributed text with an optional round image before it (from its url or drawable
 * name), in the part's colors (pressed colors while touched); a tap goes to the given listener.
 */
class ScreenAttributedButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val imageView = ImageView(context)
    private val textView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(imageView)
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        defineAccessibilityRoleAsButton()
    }

    fun setup(part: AttributedButtonPart, listener: View.OnClickListener) {
        textView.setXMLAttributedText(part.attributedText)
        textView.setTextColor(Colors.createStateList(part.textColor, part.textColorActive))
        // The tint list is built from the normal and active button colours. It tints the rounded
        // drawable set next, whose own fill is the normal colour.
        backgroundTintList = Colors.createStateList(part.buttonColor, part.buttonColorActive)
        background = GradientDrawable().apply {
            setColor(part.buttonColor)
            cornerRadius = DpUtil.pxFromDp(context, 8f)
        }
        isEnabled = part.enabled

        // imageRadius is used as the image's full width and height in dp; for example, 24 gives a
        // 24dp square that clipToOutline shows as a circle.
        val size = DpUtil.pxFromDp(context, part.imageRadius)
        imageView.layoutParams = LayoutParams(size.toInt(), size.toInt()).apply {
            marginEnd = DpUtil.pxFromDp(context, 8)
        }
        imageView.clipToOutline = true
        imageView.background = GradientDrawable().apply { shape = GradientDrawable.OVAL }
        when {
            // A url takes priority over a drawable name when both are given.
            !part.imageUrl.isNullOrEmpty() -> {
                imageView.visibility = VISIBLE
                Picasso.get().load(part.imageUrl).into(imageView)
            }
            !part.imageName.isNullOrEmpty() -> {
                // getIdentifier returns 0 when no drawable has that name, and the image is then
                // hidden.
                val resource = resources.getIdentifier(part.imageName, "drawable", context.packageName)
                imageView.visibility = if (resource != 0) VISIBLE else GONE
                if (resource != 0) imageView.setImageResource(resource)
            }
            else -> imageView.visibility = GONE
        }
        // The tint is applied in every case, even when the image is hidden.
        imageView.setColorFilter(part.iconTint)
        setOnClickListener(listener)
    }
}

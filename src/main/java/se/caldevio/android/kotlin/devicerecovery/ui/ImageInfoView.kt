/*
 * Lays out an image, a bold title and a message in one centred vertical column, all built in code.
 * setup replaces all three at once, so callers pass every value together.
 */
package se.caldevio.android.kotlin.devicerecovery.ui

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import se.caldevio.android.kotlin.util.DpUtil

/**
 * An image over a title and a message, centred: the recovery waiting room's picture of where the
 * request stands.
 */
class ImageInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val image = ImageView(context)
    /**
     * Keeps the default font family, adds bold, and centres each line.
     */
    private val title = TextView(context).apply {
        textSize = 22f
        setTypeface(typeface, Typeface.BOLD)
        gravity = Gravity.CENTER_HORIZONTAL
    }
    private val message = TextView(context).apply {
        textSize = 16f
        gravity = Gravity.CENTER_HORIZONTAL
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val gap = DpUtil.pxFromDp(context, 16)
        // The image is a fixed 96 dp square with 16 dp below it; the title gets 8 dp below.
        addView(image, LayoutParams(DpUtil.pxFromDp(context, 96), DpUtil.pxFromDp(context, 96)).apply { bottomMargin = gap })
        // Full width with centred gravity centres each wrapped line of text, not only the view.
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { bottomMargin = gap / 2 })
        addView(message, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * The texts replace whatever was shown before.
     */
    fun setup(@DrawableRes imageRes: Int, title: String, message: String) {
        image.setImageResource(imageRes)
        this.title.text = title
        this.message.text = message
    }
}

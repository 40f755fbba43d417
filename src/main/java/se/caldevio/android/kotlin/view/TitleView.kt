/*
 * A vertical LinearLayout that builds its own title and subtitle TextViews and sizes them in init
 * (24sp and 16sp). setup then sets each view's font from the injected AppFont, its color from
 * ColorReference, and its text. The fonts and colors are set only in setup, so the heading has
 * them only after setup is called. Each call sets every property again, so a view can be reused
 * for another step.
 */
package se.caldevio.android.kotlin.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference

/**
 * A step's heading: a title and, below it, a subtitle that shows only when there is one.
 */
class TitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs), KoinComponent {

    /**
     * Resolved through Koin on first use, which happens in setup, so Koin must provide an AppFont
     * by then.
     */
    private val appFont: AppFont by inject()

    private val titleText = TextView(context)
    private val subtitleText = TextView(context)

    init {
        orientation = VERTICAL
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        addView(titleText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(subtitleText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setup(title: String?, subtitle: String?) {
        titleText.typeface = appFont.semiBold
        titleText.setTextColor(ColorReference.textHeadline)
        titleText.text = title
        // GONE rather than INVISIBLE, so a null or "" title takes no space and the subtitle moves
        // up to the top.
        titleText.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE

        subtitleText.typeface = appFont.regular
        subtitleText.setTextColor(ColorReference.text)
        subtitleText.text = subtitle
        subtitleText.visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}

/*
 * Shows a BottomLabel as a single full-width TextView inside a frame. setup fills the text from
 * its attributed markup, paints the label's background when it has one, and turns the label's
 * margins into the frame's own padding.
 */
package se.caldevio.android.kotlin.screen.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.extension.applyPadding
import se.caldevio.android.kotlin.screen.model.BottomLabel
import se.caldevio.android.kotlin.screen.model.Padding

/**
 * The attributed text pinned below a screen's parts.
 */
class BottomLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val textView = TextView(context)

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setup(bottomLabel: BottomLabel) {
        textView.setXMLAttributedText(bottomLabel.text)
        // Without bgColor the background is left as it was, so a reused view keeps an earlier
        // label's colour.
        bottomLabel.bgColor?.let { setBackgroundColor(it.value) }
        // The margins become padding of the frame, so the background colour also fills the margin
        // area around the text.
        applyPadding(
            Padding(
                bottomLabel.margins.top,
                bottomLabel.margins.bottom,
                bottomLabel.margins.leading,
                bottomLabel.margins.trailing
            )
        )
    }
}

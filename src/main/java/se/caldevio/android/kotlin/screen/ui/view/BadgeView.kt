package se.caldevio.android.kotlin.screen.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.LinearLayout
import se.caldevio.android.kotlin.screen.model.fivecolumn.Badge
import se.caldevio.android.kotlin.screen.ui.view.fivecolumn.builders.BadgeColumnBuilder

/**
 * A badge shown on its own (e.g. on a tab), drawn as the five-column badge is.
 */
class BadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Replaces the badge drawn by an earlier setup.
     */
    fun setup(badge: Badge) {
        removeAllViews()
        val lp = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        addView(BadgeColumnBuilder().build(context, badge, lp, null, null))
    }
}

/*
 * A row of IndicatorCircleView dots: setup rebuilds them for a count, and indicatorViewEnabled
 * marks one active.
 */
package se.caldevio.android.kotlin.launch.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class IndicatorPageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    private fun setupIndicatorView(count: Int) {
        this.removeAllViewsInLayout()
        // With zero or one dot the row stays GONE, though one dot is still added.
        this.visibility = View.GONE
        if (count > 1) {
            this.visibility = View.VISIBLE
        }
        for (i in 0 until count) {
            this.addView(IndicatorCircleView(context))
        }
        indicatorViewEnabled(0)
    }

    fun indicatorViewEnabled(index: Int) {
        for (i in 0 until this.childCount) {
            // The cast relies on setupIndicatorView adding only IndicatorCircleView children; an
            // index out of range leaves every dot inactive.
            val indicatorView = this.getChildAt(i) as IndicatorCircleView
            indicatorView.active = (i == index)
        }
    }

    fun setup(numberOfDots: Int) {
        setupIndicatorView(numberOfDots)
    }
}

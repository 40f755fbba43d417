package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import android.widget.FrameLayout
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.util.DpUtil

/**
 * A colored band drawn behind the top of a screen, under its header.
 */
data class HeaderDecoration(
    val color: DynamicColor? = null,
    val height: Int = 0
) {
    /**
     * Sizes the decoration container to the band's height and paints it.
     */
    fun setup(frameLayout: FrameLayout) {
        frameLayout.layoutParams = (frameLayout.layoutParams ?: ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 0
        )).also { it.height = DpUtil.pxFromDp(frameLayout.context, height) }
        color?.let { frameLayout.setBackgroundColor(it.value) }
    }
}

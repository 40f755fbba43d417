package se.caldevio.android.kotlin.screen.ui.view

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.Gravity
import android.view.View
import se.caldevio.android.kotlin.util.ButtonUtil
import se.caldevio.android.kotlin.util.DpUtil

/**
 * A button's background: a rounded shape filled with [backgroundColors] and, when [icon] is
 * given, that icon tinted with [iconColors] at the trailing edge, centred vertically.
 */
fun View.getBackgroundLayerDrawable(
    icon: String?,
    backgroundColors: ColorStateList,
    iconColors: ColorStateList
): Drawable {
    val shape = GradientDrawable().apply {
        cornerRadius = ButtonUtil.getCornerRadius(resources)
        color = backgroundColors
    }
    if (icon == null) return shape
    return LayerDrawable(arrayOf(shape, ButtonUtil.getIcon(icon, iconColors, resources))).apply {
        setLayerGravity(1, Gravity.END or Gravity.CENTER_VERTICAL)
        setLayerInsetEnd(1, DpUtil.pxFromDp(context, 16))
    }
}

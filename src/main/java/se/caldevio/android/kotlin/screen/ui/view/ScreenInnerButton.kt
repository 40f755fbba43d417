package se.caldevio.android.kotlin.screen.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import se.caldevio.android.kotlin.util.Colors
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.kotlin.screen.model.InnerButton

/**
 * The button inside an image info banner: its title and colors (pressed colors while touched),
 * height and margins from the part; a tap goes to the given listener.
 */
class ScreenInnerButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    fun setup(innerButton: InnerButton, listener: View.OnClickListener) {
        text = innerButton.title
        isAllCaps = false
        setTextColor(Colors.createStateList(innerButton.textColor, innerButton.textColorActive))
        backgroundTintList = Colors.createStateList(innerButton.buttonColor, innerButton.buttonColorActive)
        isEnabled = innerButton.enabled
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.height = DpUtil.pxFromDp(context, innerButton.buttonHeight)
            params.marginStart = DpUtil.pxFromDp(context, innerButton.leadingMargin)
            params.marginEnd = DpUtil.pxFromDp(context, innerButton.trailingMargin)
            layoutParams = params
        }
        setOnClickListener(listener)
    }
}

package se.caldevio.android.kotlin.dynamicbranding.style.button

import android.graphics.drawable.Drawable
import android.widget.TextView
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColorStateList
import se.caldevio.android.kotlin.dynamicbranding.res.drawable.DynamicDrawable
import se.caldevio.android.kotlin.dynamicbranding.style.base.CustomStyle

/**
 * The filled button styles: Default is the plain primary button, Next the primary button with an
 * arrow that moves a flow on. The typeface is left to the caller.
 */
sealed class KryButtonStyle : CustomStyle<TextView>, KoinComponent {

    /**
     * The branding is looked up on each use, so a style applied after the branding module is
     * reloaded (on a country change) uses the new one.
     */
    override fun apply(view: TextView) {
        view.background = background(get())
        view.setTextColor(get<DynamicColorStateList>().primaryButtonText)
    }

    protected abstract fun background(drawables: DynamicDrawable): Drawable

    object Default : KryButtonStyle() {
        override fun background(drawables: DynamicDrawable) = drawables.primaryButtonBg()
    }

    object Next : KryButtonStyle() {
        override fun background(drawables: DynamicDrawable) = drawables.nextButtonBg()
    }
}

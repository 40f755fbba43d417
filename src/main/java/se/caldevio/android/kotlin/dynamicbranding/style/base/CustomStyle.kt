package se.caldevio.android.kotlin.dynamicbranding.style.base

import android.view.View

/**
 * A branding style applied to a view in code, from the theme installed at that moment.
 */
interface CustomStyle<in V : View> {
    fun apply(view: V)
}

fun <V : View> V.applyCustomStyle(style: CustomStyle<V>) {
    style.apply(this)
}

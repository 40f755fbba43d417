package se.caldevio.android.kotlin.util

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

import se.caldevio.android.R

class ButtonUtil {
    companion object{

        /**
         * returns the drawable for [icon] tinted with [colors],
         * or an empty [GradientDrawable] when the icon is unknown
         */
        fun getIcon(icon: String,   colors: ColorStateList, resources: Resources): Drawable {
            var drawable: Drawable? = null
            // Only "arrow-right" is recognized; any other name leaves drawable null, so no tint is
            // applied and an empty GradientDrawable comes back instead of a crash.
            when (icon) {
                "arrow-right" -> drawable = resources.getDrawable(R.drawable.arrow_right_screen)
            }
            drawable?.setTintList(colors)
            return drawable ?: GradientDrawable()
        }

        /**
         * returns the corner radius for button
         */
        fun getCornerRadius(resources: Resources): Float {
            return  resources.getDimension(R.dimen.kry_button_radius)
        }




    }
}

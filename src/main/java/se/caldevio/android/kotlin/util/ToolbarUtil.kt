package se.caldevio.android.kotlin.util

import android.app.Activity
import android.util.TypedValue

class ToolbarUtil {
    companion object {

        /**
         * The theme's action bar height in pixels, or 0 when there is no activity or the theme
         * has none.
         */
        fun getHeight(activity: Activity?): Int {
            val value = TypedValue()
            if (activity?.theme?.resolveAttribute(android.R.attr.actionBarSize, value, true) != true) return 0
            return TypedValue.complexToDimensionPixelSize(value.data, activity.resources.displayMetrics)
        }
    }
}

package se.caldevio.android.kotlin.util

import android.app.Activity
import android.util.TypedValue
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.caldevio.android.kotlin.dynamicbranding.AppFont

class ToolbarUtil {
    companion object : KoinComponent {

        /**
         * Shows the toolbar's title in the app's semi-bold font.
         */
        fun fixToolbarTypeface(toolbar: Toolbar) {
            val typeface = get<AppFont>().semiBold
            (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
                .filterIsInstance<TextView>()
                .forEach { it.typeface = typeface }
        }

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

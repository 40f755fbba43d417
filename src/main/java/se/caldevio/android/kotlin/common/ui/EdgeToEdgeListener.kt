/*
 * On API 35 and above, shows topView and keeps its height equal to the status bar's top inset;
 * implementers supply the view and say whether a bottom navigation exists.
 */
package se.caldevio.android.kotlin.common.ui

import android.os.Build
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import se.caldevio.android.kotlin.extension.visible

interface EdgeToEdgeListener {
    val topView: View
    fun hasBottomNavigation(): Boolean

    fun adjustEdgeToEdge() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) return

        topView.visible()
        // Size the top view to the status bar inset
        ViewCompat.setOnApplyWindowInsetsListener(topView) { view, windowInsets ->
            val systemBarInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars())

            // Returns the insets unconsumed, so child views still receive them.
            view.layoutParams.height = systemBarInsets.top

            windowInsets
        }
    }
}

package se.caldevio.android.kotlin.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {

    /**
     * Hides the soft keyboard of the activity's window, whichever view has the focus. A null
     * activity (a fragment no longer attached) does nothing.
     */
    fun hideKeyboard(activity: Activity?) {
        val window = activity?.window ?: return
        val view = activity.currentFocus ?: window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

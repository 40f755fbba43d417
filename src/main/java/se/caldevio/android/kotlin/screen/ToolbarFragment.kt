package se.caldevio.android.kotlin.screen

/**
 * A fragment that may show the activity's toolbar, and handles its button.
 */
interface ToolbarFragment {
    fun wantsToolbar(): Boolean

    fun onToolbarButtonClicked()
}

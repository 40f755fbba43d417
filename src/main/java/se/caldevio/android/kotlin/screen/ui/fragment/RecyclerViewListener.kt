package se.caldevio.android.kotlin.screen.ui.fragment

/**
 * Told when the user starts dragging a screen's list.
 */
interface RecyclerViewListener {
    fun onScrollDragging()
}

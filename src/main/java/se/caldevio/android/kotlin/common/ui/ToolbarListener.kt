package se.caldevio.android.kotlin.common.ui

/**
 * An activity whose toolbar a screen can lay over its content (transparent top bar) and put back.
 */
interface ToolbarListener {
    fun onTransparentToolbarNeeded()
    fun resetToolbar()
    fun isToolbarVisible(): Boolean
}

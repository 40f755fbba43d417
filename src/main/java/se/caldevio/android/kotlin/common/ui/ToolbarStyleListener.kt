package se.caldevio.android.kotlin.common.ui

/**
 * An activity whose toolbar colour a screen sets; null restores the default colour.
 */
interface ToolbarStyleListener {
    fun setToolbarColor(integer: Int?)
}

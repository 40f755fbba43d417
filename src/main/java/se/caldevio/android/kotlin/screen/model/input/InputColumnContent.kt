package se.caldevio.android.kotlin.screen.model.input

import se.caldevio.android.kotlin.screen.model.fivecolumn.ColumnContent

/**
 * Column content that holds an input value under its key.
 */
interface InputColumnContent {
    val key: String?

    fun value(): Any?

    fun update(value: Any?, isToggle: Boolean = false): ColumnContent
}

package se.caldevio.android.kotlin.screen.model

/**
 * Spacing in dp between the columns of a five-column row, named by the column it follows.
 */
data class Gutters(
    val leading: Int = 0,
    val centerLeading: Int = 0,
    val centerTrailing: Int = 0,
    val trailing: Int = 0
)

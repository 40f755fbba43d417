package se.caldevio.android.kotlin.screen.model

/**
 * Inner spacing of a part or block, in dp.
 */
data class Padding(
    val top: Int = 0,
    val bottom: Int = 0,
    val leading: Int = 0,
    val trailing: Int = 0
)

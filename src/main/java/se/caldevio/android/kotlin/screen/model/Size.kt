package se.caldevio.android.kotlin.screen.model

/**
 * Width and height in dp; 0 on one side lets that side follow the other.
 */
data class Size(
    val width: Int = 0,
    val height: Int = 0
)

package se.caldevio.android.kotlin.screen.model

/**
 * Outer spacing of a part or block, in dp, as sent by the server ({"top", "bottom", "leading", "trailing"}).
 */
data class Margins(
    val top: Int = 0,
    val bottom: Int = 0,
    val leading: Int = 0,
    val trailing: Int = 0
) {
    constructor(margins: Margins) : this(margins.top, margins.bottom, margins.leading, margins.trailing)
}

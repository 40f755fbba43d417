package se.caldevio.android.kotlin.screen.model

import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText

/**
 * A round (or rounded) portrait of a user: an image, or text such as initials, on a colored
 * circle. Sizes are in dp, colors resolved.
 */
data class UserPortrait(
    val width: Int,
    val height: Int,
    val bgColor: Int?,
    val circleColor: Int?,
    val image: RemoteImage?,
    val text: XMLAttributedText?,
    val cornerRadius: Int
)

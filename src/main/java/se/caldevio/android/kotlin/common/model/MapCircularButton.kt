package se.caldevio.android.kotlin.common.model

import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.Size

/**
 * The round button over a map that centres it on the user: its icon and icon size, its fill, its
 * diameter in dp and the ripple color of a press.
 */
data class MapCircularButton(
    val icon: RemoteImage,
    val iconSize: Size? = null,
    val backgroundColor: DynamicColor,
    val diameter: Int,
    val highlightColor: DynamicColor
)

package se.caldevio.android.kotlin.flex.models

import se.caldevio.android.kotlin.screen.model.RemoteImage

/**
 * The toolbar's top-right button: a title or an image, and the navigation it runs.
 */
data class FlexTopRightButton(
    val title: String? = null,
    val image: RemoteImage? = null,
    val navigation: FlexNavigation? = null
)

package se.caldevio.android.kotlin.flex.models

/**
 * The answer of a flex graph's config call: its progress map, the first navigation, and the
 * top-right button shown while a node has none of its own.
 */
data class FlexStartConfig(
    val progressMap: FlexProgressMap? = null,
    val navigation: FlexNavigation,
    val topRightButton: FlexTopRightButton? = null
)

package se.caldevio.android.kotlin.flex

/**
 * Which way the flex graph moved: the toolbar's back button follows the fragment on top after a
 * forward move, and the one below it after a backward one.
 */
enum class NavigationDirection {
    FORWARD,
    BACKWARD
}

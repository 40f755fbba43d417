package se.caldevio.android.kotlin.flex

/**
 * SHOW and HIDE force the toolbar's back button; DEFAULT shows it when the node below is
 * revisitable.
 */
enum class ActionBarBackBehaviour {
    SHOW,
    HIDE,
    DEFAULT
}

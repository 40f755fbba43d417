package se.caldevio.android.kotlin.flow.steps.practiceselector

/**
 * Whether a practice selector step shows its practices on the map or as a search list.
 */
enum class DisplayMode {
    MAP,
    LIST
}

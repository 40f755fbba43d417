package se.caldevio.android.kotlin.flex.nodes.meetingroom.ui

/**
 * Whether the user is away in the image picker.
 */
sealed class ImagePickerState {
    object Started : ImagePickerState()
    object Ended : ImagePickerState()
}

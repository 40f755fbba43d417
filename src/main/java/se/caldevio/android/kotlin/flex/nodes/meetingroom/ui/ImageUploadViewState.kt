package se.caldevio.android.kotlin.flex.nodes.meetingroom.ui

/**
 * The meeting room's photo-upload panel: Enabled (the meeting has an upload screen, panel closed),
 * Shown or Hidden.
 */
sealed class ImageUploadViewState {
    object Enabled : ImageUploadViewState()
    object Shown : ImageUploadViewState()
    object Hidden : ImageUploadViewState()
}

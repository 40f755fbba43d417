package se.caldevio.android.kotlin.flex.nodes.meetingroom.ui

import java.io.File

/**
 * How the upload of [file] from the meeting room's photo panel goes.
 */
sealed class ImageUploadStatus(val file: File) {
    class Uploading(file: File) : ImageUploadStatus(file)
    class Failed(file: File) : ImageUploadStatus(file)
    class Complete(file: File) : ImageUploadStatus(file)
}

package se.caldevio.android.kotlin.screen.ui.fragment

import java.io.File

/**
 * Told how the upload of a picked image goes.
 */
interface ImageUploadListener {
    fun onUploading(uploadedImageFile: File)

    fun onFailed(uploadedImageFile: File)

    fun onComplete(uploadedImageFile: File)
}

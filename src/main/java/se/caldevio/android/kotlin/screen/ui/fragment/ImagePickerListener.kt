package se.caldevio.android.kotlin.screen.ui.fragment

/**
 * Told when a screen hands over to the image picker and when it comes back.
 */
interface ImagePickerListener {
    fun onImagePickerStarted()

    fun onImagePickerEnded()
}

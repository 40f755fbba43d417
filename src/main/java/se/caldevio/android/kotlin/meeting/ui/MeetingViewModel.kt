/*
 * Holds the latest image upload status for the meeting screen. PhotoUploadStateObserver's upload
 * listener writes each status, and MeetingFragment observes it to show the tooltip. The value is
 * set directly, so writers must be on the main thread.
 */
package se.caldevio.android.kotlin.meeting.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.io.File

class MeetingViewModel : ViewModel() {
    /**
     * Each status carries the file it concerns, and the fragment passes that file on to the
     * tooltip.
     */
    sealed class ImageUploadStatus(val file: File) {
        class Uploading(file: File) : ImageUploadStatus(file)
        class Failed(file: File) : ImageUploadStatus(file)
        class Complete(file: File) : ImageUploadStatus(file)
    }

    private val _imageUploadStatus = MutableLiveData<ImageUploadStatus>()
    val imageUploadStatus: MutableLiveData<ImageUploadStatus>
        get() = _imageUploadStatus

    fun setImageUploadStatus(imageUploadStatus: ImageUploadStatus) {
        _imageUploadStatus.value = imageUploadStatus
    }
}

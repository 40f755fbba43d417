/*
 * Pauses the meeting's local video while an image picker is open and resumes it afterwards, but
 * only when the fragment does not report video as disabled. Between the start and end callbacks,
 * the meeting id is held in ImageUploadGlobalState. A start should therefore always be followed by
 * an end, which restores video and deletes that state.
 */
package se.caldevio.android.kotlin.meeting.ui

import android.widget.Toast

import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.ImageUploadGlobalState
import se.caldevio.android.kotlin.meeting.MeetingViewManager
import se.caldevio.android.kotlin.screen.ui.fragment.ImagePickerListener
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment
import se.caldevio.android.utils.Language

class MeetingImagePickerListener(
    private val screenFragment: ScreenFragment,
    private val owner: ImagePickerObserver
) : ImagePickerListener {
    override fun onImagePickerStarted() {
        if (!owner.fragment.isVideoDisabled()) {
            MeetingViewManager.get().disableLocalVideo()
        }
        RemoteLog.i(screenFragment.TAG, "Started image picker for meeting: ${owner.fragment.getMeetingInfo()?.meetingId}")
        screenFragment.context?.let {
            Toast.makeText(
                it,
                Language.getString("meeting_room_android_toast_ongoing_call"),
                Toast.LENGTH_LONG
            ).show()
        }
        // Nothing is stored when the meeting info or its id is null, yet onImagePickerEnded still
        // calls delete.
        owner.fragment.getMeetingInfo()?.meetingId?.let {
            ImageUploadGlobalState.set(it)
        }
    }

    override fun onImagePickerEnded() {
        RemoteLog.i(screenFragment.TAG, "Ended image picker for meeting: ${owner.fragment.getMeetingInfo()?.meetingId}")
        if (!owner.fragment.isVideoDisabled()) {
            MeetingViewManager.get().enableLocalVideo()
        }
        ImageUploadGlobalState.delete()
    }
}

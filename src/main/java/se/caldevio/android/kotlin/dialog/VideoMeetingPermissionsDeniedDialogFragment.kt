/*
 * The permission-denied dialog with texts keyed for camera and microphone. Only the two keys and
 * the tag differ from its parent.
 */
package se.caldevio.android.kotlin.dialog

import androidx.fragment.app.FragmentManager

/**
 * [PermissionDeniedDialogFragment] for the camera and microphone that video meetings need.
 */
class VideoMeetingPermissionsDeniedDialogFragment : PermissionDeniedDialogFragment() {

    companion object {
        const val TAG = "VideoMeetingPermissionsDeniedDialogFragment"

        /**
         * Shown under its own TAG rather than the parent's.
         */
        fun show(manager: FragmentManager) {
            VideoMeetingPermissionsDeniedDialogFragment().show(manager, TAG)
        }
    }

    override val titleKey = "video_meeting_permissions_denied_title"
    override val messageKey = "video_meeting_permissions_denied_message"
}

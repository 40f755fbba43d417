/*
 * Handles a tap on the hang-up button by asking the user to confirm before ending the call. The
 * dialog is stored in the fragment's alertDialog field so that both buttons can cancel it.
 * Confirming sends the hang-up for the meeting ID, tracks the call-end event and closes the
 * dialog.
 */
package se.caldevio.android.kotlin.meeting.ui

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.meeting.MeetingViewManager
import se.caldevio.android.kotlin.tracker.MeetingRoomCallEnd
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.utils.Language

internal class DeclineClickListener(private val fragment: MeetingFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        RemoteLog.i(fragment.TAG, "Call declined during video meeting")

        // No dialog is built when the fragment has no context, so the tap then only logs.
        fragment.context?.let {
            val builder: AlertDialog.Builder = AlertDialog.Builder(it)
                .setTitle(Language.getString("meeting_room_hangup_confirmation_title"))
                .setMessage(Language.getString("meeting_room_hangup_confirmation_message"))
                .setPositiveButton(Language.getString("meeting_room_hangup_confirmation_confirm"),
                    DialogInterface.OnClickListener { dialog, which ->
                        fragment.getMeetingInfo()?.meetingId?.let { meetingId -> MeetingViewManager.get().hangUpVideoCall(meetingId) { fragment.finishMeeting() } }
                        // This runs even when the meeting info or its ID is null, so the end event
                        // is tracked although no hang-up request is sent.
                        SnowplowTracker.get().track(MeetingRoomCallEnd)
                        fragment.alertDialog?.cancel()
                    })
                .setNegativeButton(Language.getString("meeting_room_hangup_confirmation_cancel"),
                    DialogInterface.OnClickListener { dialog, which ->
                        fragment.alertDialog?.cancel()
                    })
            // The builder's result is kept on the fragment rather than locally, because the button
            // lambdas reach the dialog only through fragment.alertDialog.
            fragment.alertDialog = builder.create()
            fragment.alertDialog?.show()
        }
    }
}

package se.caldevio.android.kotlin.meeting.ui

import android.content.DialogInterface

/**
 * File-private dialog listener whose onClick does nothing, so only the dialog's own handling runs.
 */
private object ReconnectCancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}

/*
 * Try-again handler for the reconnect alert: it asks MeetingViewManager to reconnect and ignores
 * which dialog and button were used.
 */
package se.caldevio.android.kotlin.meeting.ui

import android.content.DialogInterface
import se.caldevio.android.kotlin.meeting.MeetingViewManager

internal object ReconnectClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        MeetingViewManager.get().shouldReconnect()
    }
}

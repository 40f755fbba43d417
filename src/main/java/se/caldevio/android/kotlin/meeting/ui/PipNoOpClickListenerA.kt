package se.caldevio.android.kotlin.meeting.ui

import android.view.View

// NoOp click listeners for PiP mode
internal object PipNoOpClickListenerA : View.OnClickListener {
    /**
     * Empty body: the click is swallowed and nothing else acts on it.
     */
    override fun onClick(v: View?) {
    }
}

package se.caldevio.android.kotlin.meeting.ui

import android.view.View

/**
 * Click listener whose onClick does nothing; every click is ignored.
 */
internal object PipNoOpClickListenerB : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}

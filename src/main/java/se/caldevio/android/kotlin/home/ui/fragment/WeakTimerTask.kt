/*
 * TimerTask that forwards each run to a callback held only through a weak reference, and does
 * nothing once that callback has been collected.
 */
package se.caldevio.android.kotlin.home.ui.fragment

import java.lang.ref.WeakReference
import java.util.TimerTask

class WeakTimerTask(callback: Callback) : TimerTask() {
    var weakCallback: WeakReference<Callback>? = null

    init {
        weakCallback = WeakReference(callback)
    }

    override fun run() {
        weakCallback?.let { weakCallback ->
            weakCallback.get()?.let {
                it.onTick()
            }
        }
    }

    interface Callback {
        fun onTick()
    }
}

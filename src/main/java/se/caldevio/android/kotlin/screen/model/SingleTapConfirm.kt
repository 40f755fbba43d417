/*
 * Gesture listener that accepts every single tap-up by returning true, so a GestureDetector treats
 * the tap as handled.
 */
package se.caldevio.android.kotlin.screen.model

import android.view.GestureDetector
import android.view.MotionEvent

internal class SingleTapConfirm : GestureDetector.SimpleOnGestureListener() {
    override fun onSingleTapUp(event: MotionEvent): Boolean {
        return true
    }

}

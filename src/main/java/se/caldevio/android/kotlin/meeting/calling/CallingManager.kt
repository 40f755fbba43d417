package se.caldevio.android.kotlin.meeting.calling

import io.reactivex.rxjava3.subjects.PublishSubject
import se.caldevio.android.kotlin.event.StopCallingEvent

/**
 * Connects the incoming call's signals to the call screen: a [StopCallingEvent] pushed on
 * [stopCallingSubject] (e.g. by a "missed_call" push) closes the ringing DoctorCallingActivity.
 */
class CallingManager {

    val stopCallingSubject: PublishSubject<StopCallingEvent> = PublishSubject.create()

    companion object {
        private val instance = CallingManager()

        fun get(): CallingManager = instance
    }
}

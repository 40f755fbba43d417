package se.caldevio.android.kotlin.meeting.poller

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import se.caldevio.android.kotlin.home.event.AskPermissionsEvent
import se.caldevio.android.utils.EventBus

/**
 * What the meeting poller last learned: whether a video meeting is ongoing, and whether the
 * upcoming one asks to keep the idle timer off. A request for video and audio permissions pushed on
 * [askPermissionsSubject] (from the poller's timer thread) is posted on the app's event bus from the
 * main thread, where the home screen asks for the permissions.
 */
object MeetingController {
    @Volatile
    var hasOngoingVideoMeeting: Boolean = false

    @Volatile
    var shouldDisableIdleTimer: Boolean = false

    val askPermissionsSubject: PublishSubject<AskPermissionsEvent> = PublishSubject.create()

    init {
        askPermissionsSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { EventBus.get().post(it) }
    }
}

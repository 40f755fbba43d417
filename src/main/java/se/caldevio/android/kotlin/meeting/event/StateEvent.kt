/*
 * Nests five meeting states in an enum: idle, success, two error kinds, and finishing.
 */
package se.caldevio.android.kotlin.meeting.event

class StateEvent {
    enum class State {
        IDLE,
        SUCCESS,
        ERROR,
        MEETING_ENDED_ERROR,
        FINISH_MEETING
    }
}

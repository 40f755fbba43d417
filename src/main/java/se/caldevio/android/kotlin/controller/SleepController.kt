package se.caldevio.android.kotlin.controller

import se.caldevio.android.kotlin.home.event.ScreenOnEvent
import se.caldevio.android.kotlin.post

/**
 * Posts whether the screen should stay on, based on upcoming and ongoing meeting states.
 */
class SleepController {

    /**
     * Controls ongoing state.
     */
    var hasOngoingMeeting = false
        set(value) {
            // The field is set before posting so the event reflects the new value.
            field = value
            updateSleep()
        }
    /**
     * Controls upcomming state.
     */
    var hasUpcommingMeeting = false
        set(value) {
            field = value
            updateSleep()
        }

    /**
     * Updates sleep state
     */
    private fun updateSleep() {
        // The screen stays on while either flag is true; a post happens on every assignment, even
        // an unchanged one.
        post(ScreenOnEvent(hasUpcommingMeeting || hasOngoingMeeting))
    }
}

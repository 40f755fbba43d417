package se.caldevio.android.kotlin.idletimer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import se.caldevio.android.kotlin.timer.IntervalTimer

/**
 * Idle auto-logout. After login (startTimer) every user interaction restarts the idle time; once
 * the user has not touched the app for that long, isUserIdle() turns Idle and the visible
 * activity shows the logout countdown. Staying (restartTimer) turns it NotIdle again.
 *
 * The settings are read each time the timer is armed and when it fires, so a changed app config
 * or a meeting that wants no idle logout takes effect at once.
 */
class IdleTimer(
    private val intervalTimer: IntervalTimer,
    private val settings: () -> Settings,
) {

    sealed class IdleStatus {
        /**
         * The user has been idle for the idle time; the app logs out after countdown seconds
         * unless the user stays.
         */
        data class Idle(val countdown: Long) : IdleStatus()
        object NotIdle : IdleStatus()
    }

    /**
     * @param enabled false while there is nothing to log out of or no idle logout is wanted (no
     * session, turned off in the app config, or a meeting that should not be interrupted)
     * @param idleTime seconds without interaction before the user counts as idle
     * @param countdown seconds of the logout countdown
     */
    data class Settings(val enabled: Boolean, val idleTime: Long, val countdown: Long)

    private val userIdle = object : MutableLiveData<IdleStatus>() {
        override fun onActive() {
            // An Idle left over from before a logout is stale: a new screen must not show the
            // countdown again.
            if (value is IdleStatus.Idle && !settings().enabled) value = IdleStatus.NotIdle
        }
    }
    private var started = false
    private var disabled = false

    fun isUserIdle(): LiveData<IdleStatus> = userIdle

    /**
     * Called after login: from now on the idle time counts.
     */
    fun startTimer() {
        started = true
        restartTimer()
    }

    /**
     * A user interaction or the user's choice to stay: a shown Idle ends and the idle time counts
     * from now. Before startTimer this does nothing, so the screens before login never go idle.
     */
    fun restartTimer() {
        if (!started) return
        if (userIdle.value is IdleStatus.Idle) userIdle.value = IdleStatus.NotIdle
        if (disabled) return
        intervalTimer.start(settings().idleTime * 1000) {
            val current = settings()
            // While idle logout is not wanted the timer keeps running and asks again after the
            // next idle time.
            if (current.enabled) {
                intervalTimer.stop()
                userIdle.value = IdleStatus.Idle(current.countdown)
            }
        }
    }

    /**
     * For the length of a video meeting, where the user may sit still for long.
     */
    fun disable() {
        disabled = true
        intervalTimer.stop()
        if (userIdle.value is IdleStatus.Idle) userIdle.value = IdleStatus.NotIdle
    }

    fun enable() {
        disabled = false
        restartTimer()
    }

    /**
     * The app's binding is IdleTimer.module (in the di package).
     */
    companion object
}

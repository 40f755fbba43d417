package se.caldevio.android.kotlin.timer

/**
 * Calls back at a fixed interval until stopped. Every injection gets its own timer.
 */
interface IntervalTimer {

    val isRunning: Boolean

    /**
     * Starts ticking: the first tick comes one interval after this call, and every tick runs on
     * the main thread with the number of ticks so far (1, 2, ...). A running timer is stopped
     * first, so a second start restarts the count.
     */
    fun start(intervalMillis: Long, onTick: (ticks: Long) -> Unit)

    fun stop()
}

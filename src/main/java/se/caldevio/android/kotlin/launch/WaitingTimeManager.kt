package se.caldevio.android.kotlin.launch

import android.os.Handler
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.utils.Callback
import se.caldevio.android.utils.DateTimeUtil
import se.caldevio.android.utils.EventBus
import se.caldevio.android.utils.WaitingTimeUtil

/**
 * This class is used to poll for the current waiting time regularly
 */
class WaitingTimeManager {
    // region Event
    class UpdatedEvent(val result: XMLAttributedText?)
    // endregion

    // region Singleton
    companion object {
        /**
         * Handler() binds to the looper of the thread that first touches this class.
         */
        private val instance = WaitingTimeManager()

        fun get(): WaitingTimeManager {
            return instance
        }

    }
    // endregion

    // region Member variables
    private var loading = false
    private var running = false
    private var waitingTime: XMLAttributedText? = null
    private val handler = Handler()
    // endregion

    private fun setRunning(value: Boolean) {
        running = value
        if (value) {
            load()
        }
    }

    private fun setWaitingTime(value: XMLAttributedText?) {
        waitingTime = value
        post()
    }

    fun start() {
        // The cached value, possibly null, is posted at once so subscribers have something before
        // the fresh load returns.
        post()
        setRunning(true)
    }

    fun stop() {
        setRunning(false)
    }

    /**
     * Load the waiting time, and when done try again delayed
     */
    private fun load() {
        // Only one request is in flight at a time; a repeat call while loading does nothing.
        if (loading) {
            return
        }

        loading = true
        WaitingTimeUtil.getWaitingTime(Callback {
            setWaitingTime(it)
            loading = false

            //Run again if we are still running
            if (running) {
                handler.postDelayed({
                    // This is checked again because stop may have been called during the delay.
                    if (running) {
                        load()
                    }
                }, DateTimeUtil.getUpdateNextAvailableTimePollingIntervalInMillis())
            }
        })
    }

    private fun post() {
        EventBus.getInstance().post(UpdatedEvent(waitingTime))
    }
}

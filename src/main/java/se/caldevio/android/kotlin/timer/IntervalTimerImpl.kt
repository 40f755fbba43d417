package se.caldevio.android.kotlin.timer

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import se.caldevio.android.kotlin.domain.executor.PostExecutionThread
import se.caldevio.android.kotlin.domain.executor.ThreadExecutor

/**
 * Counts on the background scheduler and delivers the ticks on the main thread.
 */
class IntervalTimerImpl(
    private val threadExecutor: ThreadExecutor,
    private val postExecutionThread: PostExecutionThread,
) : IntervalTimer {

    private var disposable: Disposable? = null

    override val isRunning: Boolean
        get() = disposable?.isDisposed == false

    override fun start(intervalMillis: Long, onTick: (ticks: Long) -> Unit) {
        stop()
        disposable = Observable.interval(intervalMillis, intervalMillis, TimeUnit.MILLISECONDS, threadExecutor.scheduler)
            .observeOn(postExecutionThread.scheduler)
            // interval counts from 0; callers get the number of elapsed intervals.
            .subscribe { onTick(it + 1) }
    }

    override fun stop() {
        disposable?.dispose()
        disposable = null
    }
}

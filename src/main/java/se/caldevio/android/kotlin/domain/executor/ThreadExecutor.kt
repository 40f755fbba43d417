package se.caldevio.android.kotlin.domain.executor

import io.reactivex.rxjava3.core.Scheduler

/**
 * Where background work runs: use cases subscribe on it, timers count on it.
 */
interface ThreadExecutor {
    val scheduler: Scheduler
}

package se.caldevio.android.kotlin.domain.executor

import io.reactivex.rxjava3.core.Scheduler

/**
 * Where results of background work are delivered: the main thread, so they may touch views and
 * set LiveData values.
 */
interface PostExecutionThread {
    val scheduler: Scheduler
}

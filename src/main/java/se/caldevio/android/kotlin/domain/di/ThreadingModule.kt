package se.caldevio.android.kotlin.domain.di

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.dsl.module
import se.caldevio.android.kotlin.domain.executor.PostExecutionThread
import se.caldevio.android.kotlin.domain.executor.ThreadExecutor

private class IoThreadExecutor : ThreadExecutor {
    override val scheduler: Scheduler = Schedulers.io()
}

private class MainPostExecutionThread : PostExecutionThread {
    override val scheduler: Scheduler = AndroidSchedulers.mainThread()
}

/**
 * The two schedulers, bound by type so that a plain get() picks each one: background work on the
 * io pool, results on the main thread.
 */
val threadingModule = module {
    single<ThreadExecutor> { IoThreadExecutor() }
    single<PostExecutionThread> { MainPostExecutionThread() }
}

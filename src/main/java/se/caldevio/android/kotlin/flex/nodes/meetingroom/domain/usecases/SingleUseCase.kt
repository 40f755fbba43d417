package se.caldevio.android.kotlin.flex.nodes.meetingroom.domain.usecases

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import se.caldevio.android.kotlin.domain.executor.PostExecutionThread
import se.caldevio.android.kotlin.domain.executor.ThreadExecutor

/**
 * A use case whose work runs on the thread executor and whose result reaches the observer on the
 * post-execution thread. dispose() stops every observer not yet answered.
 */
abstract class SingleUseCase<T : Any, in Params>(
    private val threadExecutor: ThreadExecutor,
    private val postExecutionThread: PostExecutionThread
) {
    private val disposables = CompositeDisposable()

    protected abstract fun buildUseCaseSingle(params: Params): Single<T>

    fun execute(observer: DisposableSingleObserver<T>, params: Params) {
        val single = buildUseCaseSingle(params)
            .subscribeOn(threadExecutor.scheduler)
            .observeOn(postExecutionThread.scheduler)
        disposables.add(single.subscribeWith(observer))
    }

    fun dispose() {
        disposables.clear()
    }
}

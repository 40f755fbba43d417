/*
 * A Single observer that ignores both results.
 */
package se.caldevio.android.kotlin.common.rx

import io.reactivex.observers.DisposableSingleObserver

open class EmptySingleObserver<T : Any> : DisposableSingleObserver<T>() {

    override fun onSuccess(result: T): Unit = Unit

    /**
     * Errors are swallowed, neither rethrown nor logged.
     */
    override fun onError(throwable: Throwable): Unit = Unit
}

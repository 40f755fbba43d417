/*
 * Adapts Scarlet streams to RxJava 3. create looks at the raw type of the declared return type and
 * returns an adapter that wraps the Stream, which is a Reactive Streams Publisher, in a Flowable
 * or an Observable.
 */
package se.caldevio.android.kotlin.screen.streamadapter.rxjava3

import com.tinder.scarlet.Stream
import com.tinder.scarlet.StreamAdapter
import com.tinder.scarlet.utils.getRawType
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Observable
import java.lang.reflect.Type

/**
 * Lets a Scarlet service return RxJava 3 streams (Flowable or Observable); Scarlet itself only
 * knows RxJava 2.
 */
class RxJava3StreamAdapterFactory : StreamAdapter.Factory {

    /**
     * Any other raw type, such as Single, throws here, so service methods must declare Flowable or
     * Observable.
     */
    override fun create(type: Type): StreamAdapter<Any, Any> = when (type.getRawType()) {
        Flowable::class.java -> FlowableStreamAdapter()
        Observable::class.java -> ObservableStreamAdapter()
        else -> throw IllegalArgumentException("$type is not supported by this StreamAdapterFactory")
    }

    /**
     * Flowable.fromPublisher keeps the stream's backpressure, while Observable.fromPublisher
     * consumes it without backpressure.
     */
    private class FlowableStreamAdapter<T : Any> : StreamAdapter<T, Flowable<T>> {
        override fun adapt(stream: Stream<T>): Flowable<T> = Flowable.fromPublisher(stream)
    }

    private class ObservableStreamAdapter<T : Any> : StreamAdapter<T, Observable<T>> {
        override fun adapt(stream: Stream<T>): Observable<T> = Observable.fromPublisher(stream)
    }
}

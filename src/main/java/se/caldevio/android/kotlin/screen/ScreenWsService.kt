package se.caldevio.android.kotlin.screen

import android.util.Log
import com.tinder.scarlet.WebSocket
import com.tinder.scarlet.ws.Receive
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import se.caldevio.android.kotlin.screen.model.Screen

/**
 * The screen web socket: the server pushes whole screens; the app sends nothing.
 */
interface ScreenWsService {
    @Receive
    fun observeWebSocketEvent(): Flowable<WebSocket.Event>

    @Receive
    fun observeScreen(): Flowable<Screen>
}

/**
 * Logs the socket's connection events.
 */
fun subscribeToWsEvents(service: ScreenWsService): Disposable =
    service.observeWebSocketEvent().subscribe(
        { event -> Log.d("ScreenWebSocket", "Web socket event: ${event.javaClass.simpleName}") },
        { error -> Log.w("ScreenWebSocket", "Web socket event stream failed", error) }
    )

/**
 * Hands each pushed screen to the listener, on the main thread.
 */
fun subscribeToWsMessages(service: ScreenWsService, listener: ScreenWebSocketListener?): Disposable =
    service.observeScreen()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            { screen -> listener?.onNewWebSocketScreen(screen) },
            { error -> Log.w("ScreenWebSocket", "Web socket screen stream failed", error) }
        )

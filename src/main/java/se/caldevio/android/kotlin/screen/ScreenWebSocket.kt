/*
 * Keeps one Scarlet web socket service for a screen and ties its connection to an Android
 * lifecycle through a separate Scarlet LifecycleRegistry. registerLifecycle adds this observer,
 * initialize stores the listener, and initConnection builds the service and subscribes to its
 * events and messages. Resume and pause then open and abort the connection. Switching to a new url
 * destroys the old registry and starts a fresh one, while close stops gracefully and forgets the
 * url.
 */
package se.caldevio.android.kotlin.screen

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.tinder.scarlet.Scarlet
import com.tinder.scarlet.ShutdownReason
import com.tinder.scarlet.lifecycle.LifecycleRegistry
import com.tinder.scarlet.messageadapter.gson.GsonMessageAdapter
import com.tinder.scarlet.websocket.okhttp.newWebSocketFactory
import io.reactivex.rxjava3.disposables.CompositeDisposable
import okhttp3.OkHttpClient
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.screen.streamadapter.rxjava3.RxJava3StreamAdapterFactory

class ScreenWebSocket :
    DefaultLifecycleObserver,
    KoinComponent {

    /**
     * Read only when initConnection subscribes to messages, so initialize must be called first for
     * messages to reach it.
     */
    private var listener: ScreenWebSocketListener? = null
    /**
     * Compared in initConnection to skip rebuilding; cleared by close so the same url can connect
     * again.
     */
    private var currentWebSocketUrl: String? = null
    private var wsService: ScreenWsService? = null
    /**
     * This registry decides when Scarlet may hold the connection: open while the host is resumed,
     * aborted on pause, and destroyed with the host. Each service gets its own registry.
     */
    private var lifecycleRegistry = LifecycleRegistry()
    private var disposables = CompositeDisposable()

    private val okHttpClient: OkHttpClient by inject()
    private val appConfigManager: AppConfigManager by inject()

    /**
     * onCreate, onStart and onStop only call the defaults; the socket follows resume, pause and
     * destroy alone.
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    fun registerLifecycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
    }

    fun initialize(listener: ScreenWebSocketListener) {
        this.listener = listener
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        lifecycleRegistry.onNext(com.tinder.scarlet.Lifecycle.State.Started)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        lifecycleRegistry.onNext(com.tinder.scarlet.Lifecycle.State.Stopped.AndAborted)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        lifecycleRegistry.onNext(com.tinder.scarlet.Lifecycle.State.Destroyed)
        disposables.dispose()
    }

    fun initConnection(webSocketUrl: String) {
        // Called again with the same url, the existing service and subscriptions are kept
        // untouched.
        if (currentWebSocketUrl == webSocketUrl) {
            // Already subscribed, no need to init ws connection again
            return
        }

        // Started is sent before building so the new service is allowed to connect even if no
        // resume has happened yet. A previous service is destroyed first so its socket is released.
        lifecycleRegistry.onNext(com.tinder.scarlet.Lifecycle.State.Destroyed)
        lifecycleRegistry = LifecycleRegistry()
        lifecycleRegistry.onNext(com.tinder.scarlet.Lifecycle.State.Started)
        currentWebSocketUrl = webSocketUrl

        val serverUrl = appConfigManager.getServerUrl()

        // Plain concatenation: the configured server url and the given path are joined with no
        // separator added.
        val wsUrl = "$serverUrl$webSocketUrl"

        val service = Scarlet.Builder()
            .webSocketFactory(
                okHttpClient.newWebSocketFactory(
                    wsUrl
                )
            )
            .addMessageAdapterFactory(GsonMessageAdapter.Factory(GsonInstance.default))
            .addStreamAdapterFactory(RxJava3StreamAdapterFactory())
            .lifecycle(ScarletLifecycle(lifecycleRegistry))
            .build()
            .create<ScreenWsService>()

        wsService = service
        // Old subscriptions are disposed before the new ones are added, so a previous service's
        // streams stop feeding the listener.
        disposeObservers()
        disposables.add(subscribeToWsEvents(service))
        disposables.add(subscribeToWsMessages(service, listener))
    }

    fun close() {
        disposeObservers()
        currentWebSocketUrl = null
        // The registry is kept, so a later onResume sends Started to it again.
        lifecycleRegistry.onNext(com.tinder.scarlet.Lifecycle.State.Stopped.WithReason(ShutdownReason.GRACEFUL))
    }

    private fun disposeObservers() {
        // Skips work when nothing is tracked; otherwise the disposed CompositeDisposable is
        // replaced, because a disposed one would dispose anything added afterwards.
        if (disposables.size() == 0) {
            return
        }
        disposables.dispose()
        disposables = CompositeDisposable()
    }
}

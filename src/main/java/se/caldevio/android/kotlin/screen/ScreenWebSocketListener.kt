package se.caldevio.android.kotlin.screen

import se.caldevio.android.kotlin.screen.model.Screen

/**
 * Told of each new version of the screen pushed over the screen's web socket.
 */
interface ScreenWebSocketListener {
    fun onNewWebSocketScreen(screen: Screen)
}

/*
 * Keeps one resource-to-Screen map per session id, created lazily on first use. When Session has
 * no id, callers share the cache stored under the empty-string key. clear drops every session's
 * cache at once.
 */
package se.caldevio.android.kotlin.screen

import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.screen.model.Screen

class ScreenCache {

    companion object {

        private val caches = HashMap<String, ScreenCache>()

        fun clear() {
            caches.clear()
        }

        fun default(): ScreenCache = get(Session.instance.get() ?: "")

        private fun get(sessionId: String): ScreenCache  {
            // Returns the existing cache, otherwise creates and stores a new one for later calls.
            caches[sessionId]?.run { return this }
            val cache = ScreenCache()
            caches[sessionId] = cache
            return cache
        }
    }

    private val map = HashMap<String, Screen>()

    fun set(resource: String, screen: Screen) {
        map[resource] = screen
    }

    /**
     * Returns null for a resource that was never set.
     */
    fun get(resource: String): Screen?  {
        map[resource]?.run{ return this }
        return null
    }
}

package se.caldevio.android.kotlin.login

import java.net.CookieHandler
import java.net.CookieManager
import java.net.HttpCookie
import java.net.URI

/**
 * The user's session. Its id travels as the cookie `sessionid`, kept in the default
 * [CookieManager]'s store (persistent, see PersistentCookieStore) under the app's cookie domain, so
 * it outlives the process and is cleared with the cookies.
 */
class Session private constructor() {

    /**
     * The GrandID (BankID) login session that a started login waits on, for this process only.
     */
    var grandIdSession: String? = null

    fun get(): String? = cookieManager()?.cookieStore?.get(COOKIE_URI)
        ?.firstOrNull { it.name == COOKIE && !it.hasExpired() }
        ?.value
        ?.takeIf { it.isNotEmpty() }

    fun set(sessionId: String) {
        val cookie = HttpCookie(COOKIE, sessionId).apply {
            path = "/"
            version = 0
            domain = COOKIE_DOMAIN
        }
        cookieManager()?.cookieStore?.add(COOKIE_URI, cookie)
    }

    fun hasSessionId(): Boolean = get() != null

    fun clear() {
        val store = cookieManager()?.cookieStore ?: return
        store.get(COOKIE_URI).filter { it.name == COOKIE }.forEach { store.remove(COOKIE_URI, it) }
        grandIdSession = null
    }

    private fun cookieManager(): CookieManager? = CookieHandler.getDefault() as? CookieManager

    companion object {
        const val COOKIE = "sessionid"
        private const val COOKIE_DOMAIN = "app.example"
        private val COOKIE_URI = URI("https://$COOKIE_DOMAIN")

        val instance = Session()

        fun hasSessionId(): Boolean = instance.hasSessionId()

        fun set(sessionId: String) = instance.set(sessionId)

        fun clear() = instance.clear()
    }
}

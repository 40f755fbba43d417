package se.caldevio.android.kotlin.api

import okhttp3.Credentials
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.login.Session

/**
 * The headers that identify the user to the app's server: the session cookie, and the basic
 * credentials that a test server's URL carries (`https://user:password@host`).
 */
class RequestConfigImpl : KoinComponent {
    private val appConfigManager: AppConfigManager by inject()

    fun get(): Map<String, String> = get(false)

    /**
     * With [useFullAppId] the server's credentials are added to the session cookie; give it only
     * for the app's own server (see [shouldUseFullAppId]).
     */
    fun get(useFullAppId: Boolean): Map<String, String> {
        val headers = mutableMapOf<String, String>()
        Session.instance.get()?.let { headers["Cookie"] = "${Session.COOKIE}=$it" }
        if (useFullAppId) {
            appConfigManager.getServerUrl().toHttpUrlOrNull()
                ?.takeIf { it.username.isNotEmpty() }
                ?.let { headers["Authorization"] = Credentials.basic(it.username, it.password) }
        }
        return headers
    }

    /**
     * Whether [url] goes to the app's own server (the host that its path routes to).
     */
    fun shouldUseFullAppId(url: String): Boolean {
        val target = url.toHttpUrlOrNull() ?: return false
        val server = appConfigManager.getServerUrl(target.encodedPath).toHttpUrlOrNull() ?: return false
        return target.host == server.host
    }
}

package se.caldevio.android.kotlin.api

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.config.AppConfigManager

/**
 * The server module (subdomain) that a path is routed to, from the app config's
 * `subdomain_route_map`; the lookup itself is [AppConfigManager.getRouterMatcher].
 */
object RouterMatcher : KoinComponent {
    private val appConfigManager: AppConfigManager by inject()

    fun get(path: String?): String? = appConfigManager.getRouterMatcher(path)
}

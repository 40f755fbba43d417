package se.caldevio.android.kotlin.screen

import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.screen.model.Screen

/**
 * Loads a screen: first the copy cached for this session (if any), then the server's, which
 * replaces the cached one when the screen is cacheable.
 */
class ScreenLoader {

    fun get(
        resource: BaseHttpCall<*>,
        flexContext: FlexContext,
        cacheRead: (Screen) -> Unit,
        refresh: (Screen) -> Unit,
        error: (APIError) -> Unit
    ) {
        val cache = ScreenCache.default()
        cache.get(resource.url)?.let(cacheRead)

        val call = resource as? FlexHttpCall
            ?: FlexHttpCall(resource.url, resource.method, resource.body, resource.retryable)
        call.execute(null, Screen::class.java, flexContext,
            success = { screen ->
                if (screen.cacheable) cache.set(resource.url, screen)
                refresh(screen)
            },
            error = error
        )
    }
}

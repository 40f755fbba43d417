package se.caldevio.android.kotlin.launch

import org.koin.dsl.module
import se.caldevio.android.kotlin.launch.model.UniversalLinks

/**
 * Holds the universal links of the last start call and finds the one for a URL path. Until the
 * start call has answered, links can't be told apart yet ([isInitialized] is false).
 */
class AppLinksManager {
    companion object {
        val module = module {
            single { AppLinksManager() }
        }
    }

    private var universalLinks: UniversalLinks? = null

    fun initialize(universalLinks: UniversalLinks) {
        this.universalLinks = universalLinks
    }

    fun isInitialized(): Boolean = universalLinks != null

    /**
     * The link whose path is [path], ignoring a trailing "/"; null for none.
     */
    fun findLink(path: String?): UniversalLinks.Link? {
        val wanted = path?.trimEnd('/') ?: return null
        return universalLinks?.links?.firstOrNull { it.path.trimEnd('/') == wanted }
    }
}

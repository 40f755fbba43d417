package se.caldevio.android.kotlin.api

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import retrofit2.Retrofit
import se.caldevio.android.kotlin.util.PersistentCookieStore
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * Sets up the app's access to its server. The first call installs the cookie manager that keeps
 * the session (in [PersistentCookieStore]) as the default CookieHandler.
 */
object APIService : KoinComponent {
    fun getApi(): Retrofit {
        if (CookieHandler.getDefault() !is CookieManager) {
            CookieHandler.setDefault(CookieManager(get<PersistentCookieStore>(), CookiePolicy.ACCEPT_ALL))
        }
        return get()
    }
}

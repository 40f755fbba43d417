package se.caldevio.android.kotlin.login.sso.model

import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.JsonAdapter
import se.caldevio.android.kotlin.common.network.HttpCall
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * How an SSO login starts (app config `sso_login`, or the answer of the SSO deep link call, by its
 * `type`): the screen to show, and for an external identity provider also the call that starts
 * its login.
 */
@JsonAdapter(SSOLoginConfig.GsonFactory::class)
sealed class SSOLoginConfig {
    abstract val screenHttpCall: HttpCall

    data class ScreenSSOLogin(override val screenHttpCall: HttpCall) : SSOLoginConfig()

    data class ExternalSSOLogin(
        override val screenHttpCall: HttpCall,
        val loginHttpCall: HttpCall?
    ) : SSOLoginConfig()

    class GsonFactory : TypeAdapterFactory by RuntimeTypeAdapterFactory.of(SSOLoginConfig::class.java, "type")
        .registerSubtype(ScreenSSOLogin::class.java, "screen")
        .registerSubtype(ExternalSSOLogin::class.java, "external")
}

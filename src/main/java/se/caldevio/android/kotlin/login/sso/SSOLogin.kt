package se.caldevio.android.kotlin.login.sso

import android.content.Intent
import android.os.Bundle
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenViewModel

/**
 * The SSO part of a screen: keeps the call that ends an external SSO login (given as
 * "sso_init_data" when the SSO screen starts) and, when the identity provider redirects back
 * ("sso_uri"), sends the redirect's query parameters with it. The screen it answers with goes to
 * the [Listener].
 */
interface SSOLogin {

    fun initialize(listener: Listener)

    fun handleIntent(intent: Intent, viewModel: ScreenViewModel)

    fun storeData(bundle: Bundle)

    fun restoreData(bundle: Bundle)

    interface Listener {
        fun onNewSSOScreen(screen: Screen)
        fun onSSOError(apiError: APIError)
    }
}

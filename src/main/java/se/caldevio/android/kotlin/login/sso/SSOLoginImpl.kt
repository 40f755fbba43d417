package se.caldevio.android.kotlin.login.sso

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import se.caldevio.android.kotlin.common.network.HttpCall
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenViewModel
import se.caldevio.android.kotlin.util.queryParams

class SSOLoginImpl : SSOLogin {

    companion object {
        const val EXTRA_INIT_DATA = "sso_init_data"
        const val EXTRA_URI = "sso_uri"
    }

    private var listener: SSOLogin.Listener? = null

    /**
     * The call that ends the external login. Kept in the saved state, since the activity may be
     * recreated while the user is at the identity provider.
     */
    private var loginHttpCall: HttpCall? = null

    override fun initialize(listener: SSOLogin.Listener) {
        this.listener = listener
    }

    override fun handleIntent(intent: Intent, viewModel: ScreenViewModel) {
        (intent.getSerializableExtra(EXTRA_INIT_DATA) as? HttpCall)?.let {
            loginHttpCall = it
        }
        intent.getParcelableExtra<Uri>(EXTRA_URI)?.let { uri ->
            // A redirect without a pending external login has nothing to finish.
            val call = loginHttpCall ?: return
            call.body(queryParams = uri.queryParams())
                .execute(viewModel, Screen::class.java, {
                    listener?.onNewSSOScreen(it)
                }, {
                    listener?.onSSOError(it)
                })
        }
    }

    override fun storeData(bundle: Bundle) {
        loginHttpCall?.let { bundle.putSerializable(EXTRA_INIT_DATA, it) }
    }

    override fun restoreData(bundle: Bundle) {
        (bundle.getSerializable(EXTRA_INIT_DATA) as? HttpCall)?.let { loginHttpCall = it }
    }
}

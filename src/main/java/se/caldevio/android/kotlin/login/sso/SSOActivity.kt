package se.caldevio.android.kotlin.login.sso

import android.content.Context
import android.content.Intent
import android.os.Bundle
import se.caldevio.android.kotlin.activity.NavigationActivity
import se.caldevio.android.kotlin.common.network.HttpCall
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

/**
 * Shows the SSO login screen. The identity provider's redirect comes back to this same activity
 * (as a new intent), where the screen's SSO part finishes the login.
 */
class SSOActivity : NavigationActivity() {

    companion object {
        private const val ARG_HTTP_CALL = "http-call"

        fun intent(context: Context, httpCall: HttpCall): Intent =
            Intent(context, SSOActivity::class.java).apply { putExtra(ARG_HTTP_CALL, httpCall) }
    }

    override val isUserIdleStateImportant = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            (this.intent.getSerializableExtra(ARG_HTTP_CALL) as? HttpCall)?.let {
                replace(ScreenFragment.create(it))
            }
        }
    }
}

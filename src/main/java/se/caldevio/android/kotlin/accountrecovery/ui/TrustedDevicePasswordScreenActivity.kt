package se.caldevio.android.kotlin.accountrecovery.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import se.caldevio.android.kotlin.activity.NavigationActivity
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

/**
 * Login with a password on a registered device whose lock screen can't be used: shows the
 * configured password screen.
 */
class TrustedDevicePasswordScreenActivity : NavigationActivity() {

    companion object {
        fun intent(context: Context, resource: String): Intent =
            Intent(context, TrustedDevicePasswordScreenActivity::class.java)
                .putExtra(ScreenFragment.RESOURCE, resource)
    }

    override val isUserIdleStateImportant = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) {
            replace(TrustedDevicePasswordScreenFragment.create(intent.extras))
        }
    }
}

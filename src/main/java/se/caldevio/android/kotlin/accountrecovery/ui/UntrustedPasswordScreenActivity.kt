package se.caldevio.android.kotlin.accountrecovery.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import se.caldevio.android.kotlin.activity.NavigationActivity
import se.caldevio.android.kotlin.devicerecovery.DeviceRegister
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

/**
 * Registration of a new device for an account that has a password: shows the password screen the
 * registration answer named, keeping the verified phone number and code for the identity check
 * that may follow.
 */
class UntrustedPasswordScreenActivity : NavigationActivity() {

    companion object {
        fun intent(context: Context, screenResource: String, deviceRegister: DeviceRegister): Intent =
            Intent(context, UntrustedPasswordScreenActivity::class.java)
                .putExtra(ScreenFragment.RESOURCE, screenResource)
                .putExtra(TrustedDevicePasswordScreenFragment.ARG_DEVICE_REGISTER, deviceRegister)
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

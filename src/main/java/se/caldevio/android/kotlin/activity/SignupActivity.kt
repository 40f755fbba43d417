/*
 * Opens the signup flow screen as soon as this activity is created and acts on how that flow ends:
 * a cancelled flow logs the user out, while any other result records a registration event and
 * relaunches the app.
 */
package se.caldevio.android.kotlin.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.flow.ui.FlowActivity
import se.caldevio.android.kotlin.util.AdjustTracker

class SignupActivity : HeartBeatActivity() {

    companion object {
        private const val SIGNUP = 201

        fun createIntent(context: Context) = Intent(context, SignupActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = FlowActivity.createUrlIntent(this, "/api/view/flow/status/signup")
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        // SIGNUP tags this request; the flow's result comes back through onActivityResult below.
        startActivityForResult(intent, SIGNUP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_CANCELED -> loginUtil.logout()
            else -> {
                AdjustTracker.trackEvent(AdjustTracker.Event.REGISTRATION)
                AppManager.get().relaunch()
            }
        }
    }
}

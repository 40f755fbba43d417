package se.caldevio.android.kotlin.vitality

import android.os.Bundle
import se.caldevio.android.kotlin.activity.NavigationActivity
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.HttpCall
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

/**
 * Finishes a vitality login: the code from the provider's callback is posted to the login
 * option's resource, and the screen that answers carries the login on.
 */
class VitalityLoginActivity : NavigationActivity() {

    override val isUserIdleStateImportant = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps its restored fragment; without a resource nothing is shown.
        val resource = intent.getStringExtra("RESOURCE")
        if (savedInstanceState == null && resource != null) {
            val body = mapOf("code" to intent.getStringExtra("CODE"))
            replace(ScreenFragment.create(HttpCall(resource, BaseHttpCall.Method.POST, body)))
        }
    }
}

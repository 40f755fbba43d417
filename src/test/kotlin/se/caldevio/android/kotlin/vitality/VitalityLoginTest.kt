package se.caldevio.android.kotlin.vitality

import android.content.Intent
import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.login.LoginActivity
import se.caldevio.android.stubs.server.LoginRoutes

/** Vitality login, in a class of its own for the same reason as SSOLoginTest. */
@RunWith(RobolectricTestRunner::class)
class VitalityLoginTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun logInOpensTheProviderWhoseVitalityLinkLogsIn() {
        host.start(loggedIn = false).server.login.way = LoginRoutes.Way.VITALITY
        host.open(LoginActivity::class.java, host.launch()).findViewById<View>(R.id.loginButton).performClick()
        val provider = host.runUntil { shadowOf(host.app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }
        assertEquals("vitality.example", provider.data?.host)

        // the provider logs the user in and sends them back to the app with its code
        host.link("kry://vitality?code=" + host.server.login.ssoCode(host.server.state.users().first()))
        host.open(VitalityLoginActivity::class.java, host.follow(VitalityLoginActivity::class.java))
        host.assertLoggedIn()
    }
}

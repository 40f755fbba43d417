package se.caldevio.android.kotlin.login

import android.view.View
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.login.sso.SSOActivity
import se.caldevio.android.stubs.server.LoginRoutes

/**
 * SSO, in a class of its own: the link handling of an earlier test in the same process keeps that
 * test's app.
 */
@RunWith(RobolectricTestRunner::class)
class SSOLoginTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun logInAndTheProvidersLinkShowTheSsoScreenWhoseRedirectLogsIn() {
        host.start(loggedIn = false).server.login.way = LoginRoutes.Way.SSO
        host.open(LoginActivity::class.java, host.launch()).findViewById<View>(R.id.loginButton).performClick()
        host.waitForText(host.open(SSOActivity::class.java, host.follow(SSOActivity::class.java)), "Continue to Caldevio ID")

        host.link("kry://sso?provider=caldevio")
        val sso = Robolectric.buildActivity(SSOActivity::class.java, host.follow(SSOActivity::class.java)).setup()
        host.waitForText(sso.get(), "Continue to Caldevio ID")

        // the identity provider logs the user in and sends them back to the app with its code
        host.link("kry://sso_redirect?code=" + host.server.login.ssoCode(host.server.state.users().first()))
        sso.newIntent(host.follow(SSOActivity::class.java))
        host.assertLoggedIn()
    }
}

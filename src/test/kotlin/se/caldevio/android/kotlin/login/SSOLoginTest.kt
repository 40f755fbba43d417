package se.caldevio.android.kotlin.login

import android.content.Intent
import android.net.Uri
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.caldevio.android.MainActivity
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.activity.AppSchemeActivity
import se.caldevio.android.kotlin.launch.LauncherActivity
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

    private fun link(uri: String) {
        Robolectric.buildActivity(AppSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup()
    }

    /** Follows the app (through the start of a relaunch) until it starts [type]. */
    private fun next(type: Class<*>): Intent = host.runUntil {
        val intent = shadowOf(host.app).nextStartedActivity
        if (intent?.component?.className == LauncherActivity::class.java.name) Robolectric.buildActivity(LauncherActivity::class.java, intent).setup()
        intent?.takeIf { it.component?.className == type.name }
    }

    @Test
    fun logInAndTheProvidersLinkShowTheSsoScreenWhoseRedirectLogsIn() {
        host.start(loggedIn = false).server.login.way = LoginRoutes.Way.SSO
        host.open(LoginActivity::class.java, host.launch()).findViewById<android.view.View>(R.id.loginButton).performClick()
        host.waitForText(host.open(SSOActivity::class.java, next(SSOActivity::class.java)), "Continue to Caldevio ID")

        link("kry://sso?provider=caldevio")
        val sso = Robolectric.buildActivity(SSOActivity::class.java, next(SSOActivity::class.java)).setup()
        host.waitForText(sso.get(), "Continue to Caldevio ID")

        // the identity provider logs the user in and sends them back to the app with its code
        link("kry://sso_redirect?code=" + host.server.login.ssoCode(host.server.state.users().first()))
        sso.newIntent(next(SSOActivity::class.java))
        next(MainActivity::class.java)
        assertTrue(Session.instance.get() in host.server.state.sessionsOf(host.server.state.users().first()).map { it.id })
    }
}

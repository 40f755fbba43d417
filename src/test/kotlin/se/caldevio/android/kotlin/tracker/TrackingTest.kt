/*
 * Starts the app through AppHost with settings placed in host.server's start config, then waits
 * for their effects on the server or on the tracking libraries. Unlike the other tests, the host
 * is created here but started inside each test, after the settings are added, so they are in place
 * when it starts. collected waits for the first Snowplow event with a given category and action to
 * reach the server's tracking collector.
 */
package se.caldevio.android.kotlin.tracker

import android.content.Intent
import com.adjust.sdk.Adjust
import com.braze.Braze
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.caldevio.android.MainActivity
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.login.LoginActivity
import se.caldevio.android.stubs.server.TrackingRoutes.Event
import java.util.Base64

/**
 * Tracking from the app's start against the stand-in: Snowplow events reach its collector, Braze
 * and Adjust follow the start's settings.
 */
@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    /**
     * Not started here, because each test adds its start settings first.
     */
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private fun collected(category: String, action: String): Event =
        host.runUntil { host.server.tracking.events.firstOrNull { it.category == category && it.action == action } }

    @Test
    fun appOpenAndLoginStartReachTheCollector() {
        host.server.start.appConfigSettings.addProperty("snowplow_enabled", true)
        // Starts logged out, with LoginActivity as the screen opened.
        val login = host.start(loggedIn = false).open(LoginActivity::class.java, host.launch())
        // The app-open event must match in full, including its two trailing null fields.
        assertEquals(Event("se", "core-funnel", "app-open", null, null), collected("core-funnel", "app-open"))

        host.tap(login, "Log in")
        collected("core-funnel", "login-start")
    }

    @Test
    fun aScreenActionsTrackerReachesTheCollector() {
        host.server.start.appConfigSettings.addProperty("snowplow_enabled", true)
        val main = host.start().open(MainActivity::class.java, host.launch())
        host.tap(main, "Get started")
        assertEquals(Event("se", "home", "get-started", "welcome", "button"), collected("home", "get-started"))
    }

    @Test
    fun aPushOpenReachesTheCollectorAndUnreadablePushDataIsDropped() {
        host.server.start.appConfigSettings.addProperty("snowplow_enabled", true)
        // The first launch carries push tracking data that is not Base64, and building the
        // activity with it must still succeed.
        val unreadable = host.start().launch().putExtra(MainActivity.INTENT_SNOWPLOW_PUSH_NOTIFICATION_TRACKING, "not base64!")
        val main = Robolectric.buildActivity(MainActivity::class.java, unreadable).setup()
        // A readable push payload is Base64 of a JSON object with a category and an action.
        // Delivered as a new intent to the running activity, it must reach the collector.
        val event = Base64.getEncoder().encodeToString("""{"category": "push", "action": "opened"}""".toByteArray())
        main.newIntent(Intent(host.app, MainActivity::class.java).putExtra(MainActivity.INTENT_SNOWPLOW_PUSH_NOTIFICATION_TRACKING, event))
        collected("push", "opened")
    }

    @Test
    fun brazeAndAdjustFollowTheStartsSettings() {
        host.server.start.appConfigSettings.addProperty("braze_sdk_enabled", true)
        host.server.start.appConfigSettings.addProperty("adjust_state", "enabled")
        host.start().open(MainActivity::class.java, host.launch())
        // Waits until Adjust reports enabled after the start.
        host.runUntil { Adjust.isEnabled().takeIf { it } }
        assertEquals(false, Braze.isDisabled)
        // Braze's current user must be the server's first user.
        assertEquals(host.server.state.users().first().userId, Braze.getInstance(host.app).currentUser?.userId)

        host.server.start.appConfigSettings.addProperty("braze_sdk_enabled", false)
        host.server.start.appConfigSettings.addProperty("adjust_state", "disabled")
        // Launches again with both settings turned off, without restarting the host, and both
        // libraries must follow.
        host.launch()
        host.runUntil { Adjust.isEnabled().takeIf { !it } }
        assertEquals(true, Braze.isDisabled)
    }

    @Test
    fun firebaseStartsFromTheBuildsOptionsAndTheTokenFetchFailsQuietly() {
        host.server.start.appConfigSettings.addProperty("remote_logging_enabled", true)
        host.start().launch()
        // Firebase must be set up from the build's options, which is checked through its project
        // id.
        assertEquals("caldevio-stand-in", FirebaseApp.getInstance().options.projectId)

        host.launch()
        // The token fetch failure shows up only as a FirebaseService log sent to the server, with
        // remote logging turned on.
        host.runUntil { host.server.tracking.logs.firstOrNull { it.get("logger_name").asString == "FirebaseService" } }
    }
}

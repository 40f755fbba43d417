package se.caldevio.android.kotlin.applogging

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.caldevio.android.kotlin.AppHost

/**
 * Remote logging from the app's start against the stand-in: each login sends the lines the app
 * logged before (here that Play services is missing, logged as main opens).
 */
@RunWith(RobolectricTestRunner::class)
class AppLoggingTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun loggedLinesReachTheServerAfterLoginOnceAndAFailedSendKeepsThem() {
        host.server.start.appConfigSettings.addProperty("remote_logging_enabled", true)
        host.server.tracking.failingLogSends = 1
        host.start().launch()
        host.launch()
        host.runUntil { host.server.tracking.failingLogSends.takeIf { it == 0 } }

        host.launch()
        fun sent() = host.server.tracking.logs.filter { it.get("message").asString.startsWith("Google Play Services is not available") }
        host.runUntil { sent().takeIf { it.size >= 2 } }
        host.launch()
        val lines = host.runUntil { sent().takeIf { it.size >= 3 } }
        assertEquals(3, lines.map { it.get("timestamp").asLong }.distinct().size)
        assertEquals(listOf("AppManager", "INFO"), listOf(lines[0].get("logger_name").asString, lines[0].get("level").asString))
    }
}

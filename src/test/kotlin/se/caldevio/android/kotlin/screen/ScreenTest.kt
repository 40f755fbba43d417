/*
 * Starts the app against host.server and checks two screen paths. The first shows the home tab's
 * text and the welcome screen that its "Get started" action opens. The second loads a screen path
 * that fails, which must leave a fragment tagged "sfe" last and a dialog showing.
 */
package se.caldevio.android.kotlin.screen

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import se.caldevio.android.MainActivity
import se.caldevio.android.kotlin.AppHost

/**
 * Server screens from the app's start against the stand-in: the home tab and the screens its
 * actions open.
 */
@RunWith(RobolectricTestRunner::class)
class ScreenTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    @Test
    fun homeTabShowsItsPartsAndAViewActionOpensTheNamedScreen() {
        val main = host.open(MainActivity::class.java, host.launch())
        host.waitForText(main, "Welcome home")

        host.tap(main, "Get started")
        val welcome = host.open(ScreenActivity::class.java, host.nextStarted())
        host.waitForText(welcome, "Meet a doctor by video, from home.")
    }

    @Test
    fun aScreenThatFailsToLoadOffersARetry() {
        // Opens ScreenActivity directly on a screen path whose load fails, without going through
        // MainActivity.
        val screen = host.open(ScreenActivity::class.java, ScreenActivity.intent(host.app, "/api/view/screen/missing"))

        val dialog = host.runUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // The last fragment in the manager must be the one tagged "sfe", shown together with the
        // retry dialog.
        assertEquals("sfe", screen.supportFragmentManager.fragments.last().tag)
        assertTrue(dialog.isShowing)
    }
}

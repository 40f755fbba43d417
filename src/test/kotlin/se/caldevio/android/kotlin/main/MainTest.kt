package se.caldevio.android.kotlin.main

import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.caldevio.android.MainActivity
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.bottomnavigation.BundledTab

/**
 * The main screen against the stand-in: its tabs however it is started, their badges.
 */
@RunWith(RobolectricTestRunner::class)
class MainTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    @Test
    fun tabsShowFromTheStartAndLaunchHomeTakeTabLinksAndTheServersUnreadCount() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, host.launch()).setup()
        val nav = controller.get().findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // inbox.json holds one unread message
        host.runUntil { nav.getBadge("inbox".hashCode())?.number?.takeIf { it == 1 } }

        val tabLink = MainActivity.getTabIntent(BundledTab.INBOX)
        assertTrue(tabLink.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
        controller.newIntent(tabLink)
        host.runUntil { nav.selectedItemId.takeIf { it == "inbox".hashCode() } }

        AppManager.get().launchHome()
        val home = host.open(MainActivity::class.java, host.nextStarted())
        host.waitForText(home, "Inbox")
    }
}

/*
 * Tests the main screen, deep links and push messages against a started AppHost. Each class builds
 * its host in a field initializer, so JUnit's fresh instance per test gets a new host, and
 * tearDown stops it. Tests build activities from host.launch() and then poll with host.runUntil
 * until a check yields a non-null value. DeepLinkTest sends each link through AppSchemeActivity
 * and records the started screen, intent action or new dialog. PushTest hands a token and messages
 * to Firebase and follows them to the server, the notification and the tab badges.
 */
package se.caldevio.android.kotlin.main

import android.app.Dialog
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.content.pm.PackageManager
import org.junit.Assert.assertNull
import org.koin.core.context.GlobalContext
import se.caldevio.android.kotlin.dialog.PermissionDeniedDialogFragment
import se.caldevio.android.kotlin.util.PermissionsManager
import android.util.Base64
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import se.caldevio.android.kotlin.activity.AppSchemeActivity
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
import se.caldevio.android.stubs.host.Firebase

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
        // The bottom navigation's item ids are looked up as a tab id's hashCode, so "inbox" and
        // "home" badges and selection are read through those hashes.
        val nav = controller.get().findViewById<BottomNavigationView>(R.id.bottomNavigation)
        // inbox.json holds one unread message
        host.runUntil { nav.getBadge("inbox".hashCode())?.number?.takeIf { it == 1 } }

        val tabLink = MainActivity.getTabIntent(BundledTab.INBOX)
        // The and-mask is nonzero only when the SINGLE_TOP bit is set, so the tab link can reach
        // the running screen through newIntent.
        assertTrue(tabLink.flags and Intent.FLAG_ACTIVITY_SINGLE_TOP != 0)
        controller.newIntent(tabLink)
        // The new intent only changes selection asynchronously, so the check polls until the
        // selected id equals the inbox hash.
        host.runUntil { nav.selectedItemId.takeIf { it == "inbox".hashCode() } }

        AppManager.get().launchHome()
        // launchHome starts a new MainActivity; nextStarted gives its intent, which is built and
        // checked for the tab text.
        val home = host.open(MainActivity::class.java, host.nextStarted())
        host.waitForText(home, "Inbox")
    }


    @Test
    fun aPermissionAnswerFromTheMainScreenReachesItsCallerAndAGrantShowsNoDeniedDialog() {
        val main = Robolectric.buildActivity(MainActivity::class.java, host.launch()).setup()
        var answer: PermissionsManager.PermissionResult? = null
        // The callback only stores the result, so the assertion below reads whatever the manager
        // passed back.
        GlobalContext.get().get<PermissionsManager>().requestPermissions(main.get(), PermissionsManager.Permission.CAMERA) { answer = it }
        val request = shadowOf(main.get()).lastRequestedPermission
        // The request code and permissions come from the shadow's last recorded request, and a
        // single GRANTED is answered for them.
        main.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The answer and the missing denied-dialog fragment are checked only after a pause and
        // resume, so delivery up to the resume is accepted.
        main.pause().resume()
        assertEquals(PermissionsManager.PermissionResult.GRANTED, answer)
        assertNull(main.get().supportFragmentManager.findFragmentByTag(PermissionDeniedDialogFragment.TAG))
    }
}

/**
 * Deep links against the stand-in, in a JVM of their own (the scheme classes keep the first test's Koin).
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    /** What [link], given to AppSchemeActivity, opens: the started screen's class or action, or "dialog". */
    private fun follow(link: String): String {
        // Remembering the dialog already showing keeps a dialog left by an earlier link from
        // counting as this link's result.
        val before: Dialog? = ShadowDialog.getLatestDialog()
        Robolectric.buildActivity(AppSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()
        return host.runUntil {
            // Gives the simple class name when the started intent names a component, else its
            // action, as for implicit settings, mail or dial intents. nextStartedActivity removes
            // what it returns, so each call sees later starts.
            shadowOf(host.app).nextStartedActivity?.let { it.component?.className?.substringAfterLast('.') ?: it.action }
                ?: ShadowDialog.getLatestDialog()?.takeIf { it !== before && it.isShowing }?.let { "dialog" }
        }
    }

    @Test
    fun eachHostOfBothSchemeClassesOpensWhatItNamesFromAppSchemeActivity() {
        host.server.start.appConfigSettings.apply {
            // These settings are added before the launch below, so the started app reads them;
            // "book" is expected to open FlexActivity.
            add("flex_booking_interception", JsonParser.parseString("""{"type": "always", "flex_config_call": {"url": "/api/view/flex/start", "method": "POST"}}"""))
            addProperty("post_meeting_launch_type", "screen")
        }
        host.open(MainActivity::class.java, host.launch())
        // store review: Play's review service is the host's part; its request is made, and fails here
        Robolectric.buildActivity(AppSchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("kry://store_review"))).setup()
        // Succeeds as soon as the PlayCore tag logs requestInAppReview, so the review request need
        // not succeed.
        host.runUntil { ShadowLog.getLogsForTag("PlayCore").firstOrNull { "requestInAppReview" in it.msg } }
        // The same call object as in the config, Base64 with NO_WRAP so no line break ends up in
        // the link's query.
        val flexCall = Base64.encodeToString("""{"url": "/api/view/flex/start", "method": "POST"}""".toByteArray(), Base64.NO_WRAP)
        // Each pair is a host with its query and what follow must return for it.
        val expected = listOf(
            "tab/inbox" to "MainActivity", "copy?link=https://example.org" to "dialog", "book" to "FlexActivity",
            "view/api/view/screen/welcome" to "ScreenActivity", "flow/intake" to "FlowActivity",
            "url_flow/api/view/flow/intake" to "FlowActivity", "flex?call=$flexCall" to "FlexActivity",
            "email_support?mail=care@example.org" to Intent.ACTION_VIEW, "logout" to "dialog",
            "open_settings" to android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            "open_security_settings" to android.provider.Settings.ACTION_SECURITY_SETTINGS,
            "snowplow?debug=1" to "MainActivity", "analytics_debug?snowplow=1" to "MainActivity",
            "sso_redirect?code=1" to "SSOActivity", "playground_screen" to "PlaygroundScreenActivity",
            // the hosts of the older class
            "cancel?id=meeting-1" to "dialog", "spring_details/api/view/screen/spring" to "SpringDetailsActivity",
            "call_support?phone=0101" to Intent.ACTION_DIAL, "stripe_redirect" to "StripeRedirectActivity",
            "inbox?message=msg-1" to "MainActivity", "search/api/search" to "SearchActivity",
            "evaluation?meeting_id=1" to "EvaluationScreenActivity",
            "relaunch" to "LauncherActivity",
        )
        // Comparing whole lists reports every mismatch at once; the links run in order, each after
        // the previous one's start has been taken.
        assertEquals(expected, expected.map { (link, _) -> link to follow("kry://$link") })
    }
}

/**
 * Push messages as Firebase hands them over, in a JVM of their own.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val host = AppHost().start()

    @After
    fun tearDown() = host.stop()

    @Test
    fun theTokenReachesTheServerAndATappedMessageOpensItsTargetWithTheTabs() {
        val main = Robolectric.buildActivity(MainActivity::class.java, host.launch()).setup()
        Firebase.newToken("token-1")
        // Polls until the server has stored the new token under user-1001.
        host.runUntil { host.server.misc.notificationTokens["user-1001"]?.takeIf { it == "token-1" } }

        Firebase.deliver(mapOf("title" to "Welcome", "alert" to "Read about video visits", "url" to "view/api/view/screen/welcome"))
        val manager = host.app.getSystemService(NotificationManager::class.java)
        // single() fails on zero notifications as well as on several.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("messages", notification.channelId)

        // The notification's saved content intent goes to the running screen, which is expected to
        // start ScreenActivity for the message's url and keep its tabs.
        main.newIntent(shadowOf(notification.contentIntent).savedIntent)
        assertEquals("ScreenActivity", host.nextStarted().component?.className?.substringAfterLast('.'))
        host.waitForText(main.get(), "Inbox")

        // The badge update arrives as a JSON string; its text value "2" is expected to become the
        // home badge number after a pause and resume.
        Firebase.deliver(mapOf("action" to "update_tab_badge", "tab_badge_update" to """{"id": "home", "text_info": {"type": "text", "value": "2"}}"""))
        main.pause().resume()
        assertEquals(2, main.get().findViewById<BottomNavigationView>(R.id.bottomNavigation).getBadge("home".hashCode())?.number)
    }
}

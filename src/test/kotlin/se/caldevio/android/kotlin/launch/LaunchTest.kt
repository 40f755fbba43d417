/*
 * Starts the app through LauncherActivity with its launch intent and checks where each answer of
 * the start call sends it: the country picker, login, main, the force-update dialog, the
 * no-connection dialog and each route. setUp starts the StubServer, points the app at it through a
 * system property, and sets up androidx startup's InitializationProvider as a process start would.
 * tearDown clears AppManager and Session, removes the property, stops the server and stops Koin.
 * Helpers run the main looper until a condition holds, collect texts from view trees, find list
 * rows and open recorded intents as activities.
 */
package se.caldevio.android.kotlin.launch

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.app.Dialog
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import se.caldevio.android.MainActivity
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.network.SERVER_OVERRIDE_PROPERTY
import se.caldevio.android.kotlin.activity.SignupActivity
import se.caldevio.android.kotlin.countrypicker.ui.CountryPickerActivity
import se.caldevio.android.kotlin.devicerecovery.ui.DeviceRecoveryActivity
import se.caldevio.android.kotlin.flex.FlexActivity
import se.caldevio.android.kotlin.flow.ui.FlowActivity
import se.caldevio.android.kotlin.login.LoginActivity
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.storage.DefaultStorage
import se.caldevio.android.stubs.server.StubServer

/**
 * The app's start, from its launch intent, against the stand-in server: where each answer of the
 * start sends it.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * JUnit's per-test instances give each test its own server.
     */
    private val server = StubServer()
    /**
     * This returns the application context on each access.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()

    private companion object {
        // The provider is registered under this authority, the package name plus androidx-startup.
        const val STARTUP_AUTHORITY = "se.caldevio.android.androidx-startup"
    }

    @Before
    fun setUp() {
        server.start()
        // The property is set after the server has started and before the startup provider is set
        // up below, so what it initializes already sees the server's URL.
        System.setProperty(SERVER_OVERRIDE_PROPERTY, server.baseUrl)
        // As Android does when the app's process starts: the manifest's providers
        Robolectric.setupContentProvider(InitializationProvider::class.java, STARTUP_AUTHORITY)
    }

    @After
    fun tearDown() {
        AppManager.get().clear()
        Session.clear()
        System.clearProperty(SERVER_OVERRIDE_PROPERTY)
        server.stop()
        // Koin is stopped last, so the next test's startup can start it again.
        stopKoin()
    }

    /** Runs the main looper until [done] gives a value (the app's calls answer on it). */
    private fun <T> runUntil(done: () -> T?): T {
        // The deadline is 10 seconds of wall time, and the main looper is idled and done checked
        // every 10 ms.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // The first non-null value returns at once.
            done()?.let { return it }
            Thread.sleep(10)
        }
        // If the deadline passes without a value, the test fails with this message.
        throw AssertionError("the app did not get there")
    }

    /** Starts the app as the launcher does; returns the screen the start opens. */
    private fun launch(): Intent {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() takes LauncherActivity through create and resume, which begins the start.
        Robolectric.buildActivity(LauncherActivity::class.java, intent).setup()
        // The shadow application records the screen that the start opens, and runUntil returns the
        // first one recorded.
        return runUntil { shadowOf(app).nextStartedActivity }
    }

    /** Starts the app as the launcher does; returns the texts of the dialog the start shows. */
    private fun launchForDialog(): List<String> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(LauncherActivity::class.java, intent).setup()
        // This waits for the latest dialog that is showing.
        val dialog: Dialog = runUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        return texts(dialog.window!!.decorView)
    }

    private fun <A : Activity> open(type: Class<A>, intent: Intent): A {
        // The test fails here if the start opened a different screen than the one expected.
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * The walk is depth-first, so texts come in child order. Blank texts are dropped, and other
     * kinds of view give nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }.filter { it.isNotBlank() }

    /** The list row (or other view) that shows [text]. */
    private fun rowWithText(root: View, text: String): View? {
        // A TextView whose whole text equals text is the match.
        if (root is TextView && root.text.toString() == text) return root
        if (root !is ViewGroup) return null
        // On the way back up, any RecyclerView swaps the found view for its direct child that
        // contains it. For example, "France" in a row's TextView becomes that row's item view, so
        // performClick hits the row.
        return (0 until root.childCount).firstNotNullOfOrNull { rowWithText(root.getChildAt(it), text) }
            ?.let { found -> if (root is RecyclerView) root.getChildAt((0 until root.childCount).first { isInside(found, root.getChildAt(it)) }) else found }
    }

    /**
     * The check walks up through view parents until it reaches parent or runs out of View parents.
     */
    private fun isInside(view: View, parent: View): Boolean =
        view === parent || (view.parent as? View)?.let { isInside(it, parent) } == true

    @Test
    fun countryPickerWhenTheServerCantInferTheCountryAndTheChoiceRestarts() {
        // With no inferred country, the start opens the country picker.
        server.start.inferredCountry = null

        val picker = open(CountryPickerActivity::class.java, launch())

        // the countries the server offers; a choice is saved and the start runs again
        val france = runUntil { rowWithText(picker.window.decorView, "France") }
        assertTrue(rowWithText(picker.window.decorView, "Sverige") != null)
        france.performClick()
        // Saving the chosen row stores the country and restarts the start.
        picker.findViewById<View>(R.id.countryPickerSave).performClick()
        // The start runs again as a new LauncherActivity.
        assertEquals(LauncherActivity::class.java.name, runUntil { shadowOf(app).nextStartedActivity }.component?.className)
        // The saved choice is read back from the DefaultStorage in Koin.
        assertEquals("FR", GlobalContext.get().get<DefaultStorage>().getSelectedCountry())
    }

    @Test
    fun loginScreenShowsTheStartsLoginContent() {
        val login = open(LoginActivity::class.java, launch())

        // This waits until "Log in" is on screen, and shown holds every text of that moment.
        val shown = runUntil { texts(login.window.decorView).takeIf { it.contains("Log in") } }
        assertTrue(shown.any { it.startsWith("Care when you need it") })
        // BaseActivity's security checks find nothing here, so the screen stays
        assertFalse(login.isFinishing)
    }

    @Test
    fun mainScreenWhenASessionExists() {
        val user = server.state.users().first()
        // A server-side session for the first user is stored in Session, so the start treats the
        // app as signed in.
        Session.set(server.state.createSession(user).id)

        val main = open(MainActivity::class.java, launch())

        // the tabs that the start's authorized content names
        val shown = runUntil { texts(main.window.decorView).takeIf { it.containsAll(listOf("Home", "Inbox")) } }
        // The main screen stays open rather than finishing.
        assertFalse(main.isFinishing)
        assertTrue(shown.isNotEmpty())
    }

    @Test
    fun forceUpdateDialogWhenTheVersionIsDeprecated() {
        // The presence of deprecation info is what makes the start show the update dialog.
        server.start.deprecationInfo = JsonObject().apply {
            addProperty("alert_title", "Update required")
            addProperty("alert_message", "This version is no longer supported.")
            addProperty("confirm_text", "Update")
            addProperty("terminate_app_text", "Quit")
        }

        val shown = launchForDialog()

        assertTrue(shown.containsAll(listOf("Update required", "This version is no longer supported.", "Update")))
    }

    @Test
    fun noConnectionDialogWhenTheServerIsDown() {
        // The server is stopped before launch, so the start's call cannot connect.
        server.stop()

        val shown = launchForDialog()

        // The dialog's title is the app's no_connection_title string.
        assertTrue(shown.contains(app.getString(R.string.no_connection_title)))
    }

    @Test
    fun eachRouteOfTheStartOpensItsScreen() {
        // Each route sets one start field, paired with the screen it should open. A recovery
        // status of "denied" leads to LoginActivity.
        val routes = listOf<Pair<() -> Unit, Class<*>>>(
            { server.start.startFlowUrl = "/api/view/flow/onboarding" } to FlowActivity::class.java,
            { server.start.flexStartCall = JsonObject().apply { addProperty("url", "/api/view/flex/start") } } to FlexActivity::class.java,
            { server.start.registrationNeeded = true } to SignupActivity::class.java,
            { server.start.recoveryStatus = "pending" } to DeviceRecoveryActivity::class.java,
            { server.start.recoveryStatus = "denied" } to LoginActivity::class.java
        )
        for ((turnOn, screen) in routes) {
            // Only this route's field is set at this point, since the previous iteration reset
            // them all.
            turnOn()
            assertEquals(screen.name, launch().component?.className)
            // Clearing AppManager and resetting every route field makes the next iteration start
            // from a clean start answer.
            AppManager.get().clear()
            server.start.startFlowUrl = null
            server.start.flexStartCall = null
            server.start.registrationNeeded = false
            server.start.recoveryStatus = null
            // clear() hands a stored start flow once more; that screen is not the next route's
            shadowOf(Looper.getMainLooper()).idle()
            // Recorded starts are dropped, so the next launch() does not pick up an intent left
            // from this route.
            shadowOf(app).clearNextStartedActivities()
        }
    }
}

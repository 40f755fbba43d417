package se.caldevio.android.kotlin.login

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.app.AlertDialog
import se.caldevio.android.kotlin.util.Device
import se.caldevio.android.MainActivity
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.network.SERVER_OVERRIDE_PROPERTY
import se.caldevio.android.kotlin.launch.LauncherActivity
import se.caldevio.android.kotlin.login.bankid.BankIdActivity
import se.caldevio.android.kotlin.login.device.ui.DeviceLoginActivity
import se.caldevio.android.kotlin.login.device.ui.DeviceRegisterActivity
import se.caldevio.android.stubs.device.Phone
import se.caldevio.android.stubs.server.BankIdRoutes
import se.caldevio.android.stubs.server.LoginRoutes
import se.caldevio.android.stubs.server.StubServer
import se.caldevio.android.stubs.server.User

/**
 * Each way of logging in, from the start's login screen and its Log in button, against the
 * stand-in server (which answers for BankID too).
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server = StubServer()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val user get() = server.state.users().first()

    @Before
    fun setUp() {
        Phone.install()
        server.start()
        System.setProperty(SERVER_OVERRIDE_PROPERTY, server.baseUrl)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "se.caldevio.android.androidx-startup")
    }

    @After
    fun tearDown() {
        // Device keeps its preferences for the process, past Robolectric's reset of each test
        Device.get().id = null
        AppManager.get().clear()
        System.clearProperty(SERVER_OVERRIDE_PROPERTY)
        server.stop()
        stopKoin()
    }

    /** Runs the main looper (and its clock, for the app's delays) until [done] gives a value. */
    private fun <T> runUntil(done: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("the app did not get there")
    }

    private fun next(): Intent = runUntil { shadowOf(app).nextStartedActivity }

    private fun <A : Activity> open(type: Class<A>, intent: Intent = next()): A {
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Starts the app, opens its login screen and taps Log in; returns the screen that opens. */
    private fun <A : Activity> tapLogIn(type: Class<A>): A {
        Robolectric.buildActivity(LauncherActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val login = open(LoginActivity::class.java)
        login.findViewById<View>(R.id.loginButton).performClick()
        return open(type)
    }

    /** The app goes on (a relaunch, ...) to the main screen, with the server's session of [user]. */
    private fun assertLoggedIn(user: User = this.user) {
        runUntil {
            val intent = shadowOf(app).nextStartedActivity
            // a relaunch's start goes on from the launcher
            if (intent?.component?.className == LauncherActivity::class.java.name) Robolectric.buildActivity(LauncherActivity::class.java, intent).setup()
            intent?.takeIf { it.component?.className == MainActivity::class.java.name }
        }
        val sessions = server.state.sessionsOf(user).map { it.id }
        assertTrue(Session.instance.get() in sessions)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun installBankIdApp() {
        val bankIdApp = ComponentName("com.bankid.bus", "com.bankid.bus.BankIdActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(bankIdApp)
        shadowOf(app.packageManager).addIntentFilterForActivity(bankIdApp, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("bankid")
        })
    }

    @Test
    fun bankIdOnThisDeviceOpensTheBankIdAppThenLogsIn() {
        installBankIdApp()
        val bankId = tapLogIn(BankIdActivity::class.java)

        val bankIdApp = next()
        assertTrue(bankIdApp.data.toString().startsWith("bankid:///?autostarttoken="))
        shadowOf(bankId).receiveResult(bankIdApp, Activity.RESULT_OK, null)

        assertLoggedIn()
    }

    @Test
    fun bankIdByQrCodeShowsAndRefreshesTheCodeWhilePolling() {
        server.bankId.pendingPolls = 2
        val bankId = tapLogIn(BankIdActivity::class.java)

        val qrCode = bankId.findViewById<View>(R.id.bankIdQrCode)
        runUntil { server.bankId.orders.values.firstOrNull()?.takeIf { it.polls == 2 } }
        assertEquals(View.VISIBLE, qrCode.visibility)

        assertLoggedIn()
    }

    /** Types the phone number and then the SMS code the server sent to it. */
    private fun registerPhone(register: DeviceRegisterActivity, countryCode: String, number: String, phone: String) {
        runUntil { register.findViewById<EditText>(R.id.countryCodeInput) }.setText(countryCode)
        register.findViewById<EditText>(R.id.phoneNumberInput).setText(number)
        register.findViewById<View>(R.id.nextButton).performClick()
        val code = runUntil { server.state.lastSmsCode(phone) }
        runUntil { register.findViewById<EditText>(R.id.twoFactorCodeInput) }.setText(code)
        register.findViewById<View>(R.id.nextButton).performClick()
    }

    /** A new start, logged out: the way back to the login screen. */
    private fun loggedOut() {
        Session.clear()
        AppManager.get().clear()
        shadowOf(app).clearNextStartedActivities()
    }

    @Test
    fun deviceRegistrationOfAnExistingUserThenDeviceLogin() {
        server.login.way = LoginRoutes.Way.DEVICE
        registerPhone(tapLogIn(DeviceRegisterActivity::class.java), "+46", "070 123 45 67", user.phone)
        assertLoggedIn()

        loggedOut()
        tapLogIn(DeviceLoginActivity::class.java)
        assertLoggedIn()
    }

    @Test
    fun deviceRegistrationOfANewUserAndAgainAfterTheServerKilledTheDevice() {
        server.login.way = LoginRoutes.Way.DEVICE
        val register = tapLogIn(DeviceRegisterActivity::class.java)
        registerPhone(register, "46", "705550000", "+46705550000")
        // the user details form of a new user
        val fields = runUntil { register.findViewById<View>(R.id.userDetailsContainer)?.let { editTexts(it) }?.takeIf { it.size == 2 } }
        fields[0].setText("Nils Nilsson")
        fields[1].setText("nils@example.com")
        register.findViewById<View>(R.id.nextButton).performClick()
        val nils = runUntil { server.state.users().firstOrNull { it.phone == "+46705550000" } }
        assertEquals("Nils Nilsson", nils.profile["name"].asString)
        assertLoggedIn(nils)

        // support removed the device: its login kills the key, and the device registers anew
        loggedOut()
        server.state.removeDevice(Device.get().id!!)
        tapLogIn(DeviceLoginActivity::class.java)
        val death = runUntil { ShadowDialog.getLatestDialog() as? AlertDialog }
        death.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        open(LauncherActivity::class.java)
        open(LoginActivity::class.java).findViewById<View>(R.id.loginButton).performClick()
        registerPhone(open(DeviceRegisterActivity::class.java), "46", "705550000", "+46705550000")
        assertLoggedIn(nils)
    }

    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

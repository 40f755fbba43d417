package se.caldevio.android.kotlin.login

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LayerDrawable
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
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import androidx.appcompat.app.AlertDialog
import se.caldevio.android.kotlin.util.Device
import se.caldevio.android.utils.Language
import se.caldevio.android.MainActivity
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppHost
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.common.network.SERVER_OVERRIDE_PROPERTY
import se.caldevio.android.kotlin.launch.LauncherActivity
import se.caldevio.android.kotlin.countrypicker.ui.CountryPickerActivity
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.login.bankid.BankIdActivity
import se.caldevio.android.kotlin.devicerecovery.ui.DeviceRecoveryActivity
import se.caldevio.android.kotlin.accountrecovery.ui.TrustedDevicePasswordScreenActivity
import se.caldevio.android.kotlin.accountrecovery.ui.UntrustedPasswordScreenActivity
import se.caldevio.android.kotlin.login.device.ui.DeviceLoginActivity
import se.caldevio.android.kotlin.login.device.ui.DeviceRegisterActivity
import se.caldevio.android.stubs.device.Phone
import se.caldevio.android.stubs.server.BankIdRoutes
import se.caldevio.android.stubs.server.LoginRoutes
import se.caldevio.android.stubs.server.MiscRoutes
import se.caldevio.android.stubs.server.RegisteredDevice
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
        Session.clear()
        System.clearProperty(SERVER_OVERRIDE_PROPERTY)
        server.stop()
        stopKoin()
    }

    /** Runs the main looper (and its clock, for the app's delays) until [done] gives a value. */
    private fun <T> runUntil(seconds: Long = 10, done: () -> T?): T {
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            done()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("the app did not get there")
    }

    private fun <A : Activity> open(type: Class<A>, intent: Intent = follow(type)): A {
        assertEquals(type.name, intent.component?.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun launch(intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)) = AppHost.startLauncher(intent)

    /** Starts the app, opens its login screen and taps Log in; returns the screen that opens. */
    private fun <A : Activity> tapLogIn(type: Class<A>): A {
        launch()
        val login = open(LoginActivity::class.java)
        login.findViewById<View>(R.id.loginButton).performClick()
        return open(type)
    }

    /** Follows the app (through the start of a relaunch) until it starts [type]. */
    private fun follow(type: Class<out Activity>): Intent = runUntil {
        val intent = shadowOf(app).nextStartedActivity
        if (intent?.component?.className == LauncherActivity::class.java.name) launch(intent)
        intent?.takeIf { it.component?.className == type.name }
    }

    /** The app goes on to the main screen, with the server's session of [user]. */
    private fun assertLoggedIn(user: User = this.user) {
        follow(MainActivity::class.java)
        assertTrue(Session.instance.get() in server.state.sessionsOf(user).map { it.id })
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The BankID app's start (the login screen may be started again meanwhile). */
    private fun bankIdApp(): Intent = runUntil { shadowOf(app).nextStartedActivity?.takeIf { it.action == Intent.ACTION_VIEW } }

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

        val bankIdApp = bankIdApp()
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
        val sent = server.state.smsTo(phone).size
        register.findViewById<View>(R.id.nextButton).performClick()
        val code = runUntil { server.state.smsTo(phone).drop(sent).lastOrNull()?.code }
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun deviceRegistrationOfAnExistingUserThenDeviceLogin() {
        server.login.way = LoginRoutes.Way.DEVICE
        val register = tapLogIn(DeviceRegisterActivity::class.java)
        // drawn as a phone draws: the Next button carries the app's PNG arrow
        val arrow = (runUntil { register.findViewById<View>(R.id.nextButton) }.background as LayerDrawable).getDrawable(1)
        assertTrue(arrow is BitmapDrawable && arrow.bitmap.width > 0)
        registerPhone(register, "+46", "070 123 45 67", user.phone)
        assertLoggedIn()

        // where the app config requires it, the device's lock screen confirms the login first
        loggedOut()
        server.start.appConfigSettings.addProperty("device_authentication_required_for_login", true)
        // AppManager, a process singleton, keeps the first test's Koin: this Koin's config gets the same
        GlobalContext.get().get<AppConfigManager>().run { config = config.copy(deviceAuthenticationRequiredForLogin = true) }
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(true)
        tapLogIn(DeviceLoginActivity::class.java)
        runUntil { ShadowBiometricPrompt.getCurrentPrompt() }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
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
        open(LoginActivity::class.java).findViewById<View>(R.id.loginButton).performClick()
        registerPhone(open(DeviceRegisterActivity::class.java), "46", "705550000", "+46705550000")
        assertLoggedIn(nils)
    }

    /** Types [password] on a password screen and sends it. */
    private fun enterPassword(screen: Activity, password: String) {
        runUntil { editTexts(screen.window.decorView).firstOrNull() }.setText(password)
        var button = runUntil { withText(screen.window.decorView, "Log in with password") }
        while (!button.isClickable) button = button.parent as View
        button.performClick()
    }

    private fun withText(root: View, text: String): View? = if (root is TextView && root.text.toString() == text) root
        else (root as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { withText(group.getChildAt(it), text) } }

    @Test
    fun passwordScreensOfANewAndOfATrustedDeviceCheckTheUsersPassword() {
        // a further device of an account that has a password: the registration asks for it
        server.login.way = LoginRoutes.Way.DEVICE
        server.state.registerDevice("old-phone", "key", user)
        registerPhone(tapLogIn(DeviceRegisterActivity::class.java), "+46", "070 123 45 67", user.phone)
        val untrusted = open(UntrustedPasswordScreenActivity::class.java)
        enterPassword(untrusted, "not-it")
        runUntil { ShadowDialog.getLatestDialog()?.takeIf { "That is not your password." in texts(it.window!!.decorView) } }
        enterPassword(untrusted, user.password)
        assertLoggedIn()

        // a registered device whose lock screen can't be used logs in with the password
        loggedOut()
        Device.get().id = "old-phone"
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(android.hardware.biometrics.BiometricManager::class.java)).setCanAuthenticate(false)
        server.start.appConfigSettings.addProperty("device_authentication_required_for_login", true)
        server.start.appConfigSettings.addProperty("login_password_screen_resource", "/api/view/screen/password_trusted")
        // the password of another user, with a device of her own, is not this device's user's
        val ann = server.state.addUser("19900101-1234", "anns-password", "+46705551111", "Ann Ek", "ann@example.com")
        server.state.registerDevice("ann-phone", "key", ann)
        val trusted = tapLogIn(TrustedDevicePasswordScreenActivity::class.java)
        val shown = ShadowDialog.getLatestDialog()
        enterPassword(trusted, ann.password)
        runUntil { ShadowDialog.getLatestDialog()?.takeIf { it !== shown && "That is not your password." in texts(it.window!!.decorView) } }
        enterPassword(trusted, user.password)
        assertLoggedIn()
    }

    @Test
    fun deviceRecoveryOfAnAccountWithoutPasswordRegistersTheDeviceOnceApproved() {
        server.login.way = LoginRoutes.Way.DEVICE
        val ann = server.state.addUser("19900101-1234", "", "+46705551111", "Ann Ek", "ann@example.com")
        server.state.registerDevice("old-phone", "key", ann)
        registerPhone(tapLogIn(DeviceRegisterActivity::class.java), "46", "705551111", ann.phone)

        // the identity check, then the request waits for support
        val recovery = open(DeviceRecoveryActivity::class.java)
        val button = recovery.findViewById<View>(R.id.mainButton)
        button.performClick()
        shadowOf(recovery).receiveResult(shadowOf(recovery).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, null)
        val request = runUntil { server.misc.recoveryRequests.firstOrNull() }
        // a later request of another phone: the status this phone polls stays its own
        server.misc.recoveryRequests += MiscRoutes.RecoveryRequest("+46705552222", "applicant-2", RegisteredDevice("other-phone", "key", user))
        runUntil { texts(recovery.window.decorView).takeIf { Language.getString("device_recovery_waiting_room_pending_title") in it } }
        assertTrue(server.state.device(Device.get().id!!) == null)

        // approved: the status follows (the app polls every 10 s), and the device logs in
        server.misc.decide(request.phoneNumber, "approved")
        runUntil(15) { texts(recovery.window.decorView).takeIf { Language.getString("device_recovery_waiting_room_approved_title") in it } }
        button.performClick()
        open(LoginActivity::class.java).findViewById<View>(R.id.loginButton).performClick()
        open(DeviceLoginActivity::class.java)
        assertLoggedIn(ann)
    }

    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun refusedOrCancelledBankIdShowsTheAppsError() {
        // refused, by QR code: the screen shows the app's text for the server's message
        server.bankId.outcome = BankIdRoutes.Outcome.FAILED
        val qr = tapLogIn(BankIdActivity::class.java)
        runUntil { texts(qr.window.decorView).takeIf { Language.getString("login_failed_info") in it } }

        // cancelled in the BankID app on this device: the app's code ends the login screen
        loggedOut()
        installBankIdApp()
        server.bankId.outcome = BankIdRoutes.Outcome.CANCELLED
        val bankId = tapLogIn(BankIdActivity::class.java)
        shadowOf(bankId).receiveResult(bankIdApp(), Activity.RESULT_CANCELED, null)
        runUntil { bankId.isFinishing.takeIf { it } }
        assertTrue(server.state.sessionsOf(user).isEmpty())
    }

    @Test
    fun heartbeatWhileLoggedInThenIdleLogoutEndsTheServersSession() {
        server.start.appConfigSettings.addProperty("idle_time_bankid", 2)
        server.start.appConfigSettings.addProperty("idle_time_countdown", 1)
        val session = server.state.createSession(user)
        Session.set(session.id)
        launch()
        open(MainActivity::class.java)
        runUntil { session.lastHeartbeatAt }

        // idle: the countdown shows, then the app logs out with the session it ends
        runUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && Language.getString("auto_logout_title") in texts(it.window!!.decorView) } }
        follow(LoginActivity::class.java)
        assertEquals(null, server.state.session(session.id))
        assertEquals(null, Session.instance.get())
    }

    @Test
    fun chosenLanguageHoldsAtTheNextStart() {
        launch()
        open(LoginActivity::class.java).findViewById<View>(R.id.countryButton).performClick()
        val picker = open(CountryPickerActivity::class.java)
        runUntil { rowWithText(picker.window.decorView, "English") }.performClick()
        picker.findViewById<View>(R.id.countryPickerSave).performClick()
        (runUntil { ShadowDialog.getLatestDialog() as? AlertDialog }).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        val login = open(LoginActivity::class.java)
        assertEquals("en", Language.getSelectedLanguageKey())
        // the login screen's waiting text, in that language
        runUntil { texts(login.window.decorView).takeIf { "Doctors are available right now." in it } }
    }

    /** The view that shows [text], or the list row that holds it. */
    private fun rowWithText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root !is ViewGroup) return null
        val found = (0 until root.childCount).firstNotNullOfOrNull { rowWithText(root.getChildAt(it), text) } ?: return null
        return if (root is RecyclerView) (0 until root.childCount).map { root.getChildAt(it) }.first { isInside(found, it) } else found
    }

    private fun isInside(view: View, parent: View): Boolean = view === parent || (view.parent as? View)?.let { isInside(it, parent) } == true
}

/*
 * Runs app start-up, login and navigation for the whole process through one shared instance
 * returned by get(). checkReady() asks LaunchController to load, and its callbacks come back here.
 * Launch state, login results and device-login outcomes are republished on the PublishSubjects for
 * screens that subscribe to them. Successful logins end in launchMain(), while failed or cancelled
 * ones become events. The BankID and device controllers are kept in fields while they run,
 * startupData holds the last reported start data, and clear() and relaunch() reset per-session
 * singletons before a new start.
 */
package se.caldevio.android.kotlin

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.URLUtil
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS
import androidx.lifecycle.Lifecycle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import io.reactivex.rxjava3.subjects.PublishSubject
import java.io.Serializable
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import se.caldevio.android.KryApplication
import se.caldevio.android.KryApplication.Companion.appContext
import se.caldevio.android.kotlin.accountrecovery.ui.TrustedDevicePasswordScreenActivity
import se.caldevio.android.HeartBeatActivity
import se.caldevio.android.MainActivity
import se.caldevio.android.kotlin.activity.SignupActivity
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.applogging.AppLogging
import se.caldevio.android.kotlin.bottomnavigation.TabManager
import se.caldevio.android.kotlin.common.gson.GsonInstances
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.countrypicker.ui.CountryPickerActivity
import se.caldevio.android.kotlin.di.clearOnAppRelaunchModules
import se.caldevio.android.kotlin.di.clearOnCountrySelection
import se.caldevio.android.kotlin.event.State
import se.caldevio.android.kotlin.firebase.FirebaseHelper
import se.caldevio.android.kotlin.flex.FlexActivity
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.nodes.meetingroom.ui.ImageUploadGlobalState
import se.caldevio.android.kotlin.flow.FlowManager
import se.caldevio.android.kotlin.flow.ui.FlowActivity
import se.caldevio.android.kotlin.idletimer.IdleTimer
import se.caldevio.android.kotlin.launch.LaunchController
import se.caldevio.android.kotlin.launch.LauncherActivity
import se.caldevio.android.kotlin.launch.event.BankIdCancelEvent
import se.caldevio.android.kotlin.launch.event.LaunchEvent
import se.caldevio.android.kotlin.launch.event.LoginEvent
import se.caldevio.android.kotlin.launch.event.UnsupportedEvent
import se.caldevio.android.kotlin.launch.model.StartupData
import se.caldevio.android.managers.LoginManager
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.login.bankid.BankIdActivity
import se.caldevio.android.kotlin.login.bankid.BankIdController
import se.caldevio.android.kotlin.login.bankid.event.BankIdLaunchEvent
import se.caldevio.android.kotlin.login.device.DeviceLoginController
import se.caldevio.android.kotlin.login.device.event.LoginDeviceDeathEvent
import se.caldevio.android.kotlin.login.device.event.LoginDeviceErrorEvent
import se.caldevio.android.kotlin.login.device.event.LoginDeviceSuccessEvent
import se.caldevio.android.kotlin.login.device.ui.DeviceLoginActivity
import se.caldevio.android.kotlin.login.device.ui.DeviceRegisterActivity
import se.caldevio.android.kotlin.login.sso.SSOActivity
import se.caldevio.android.kotlin.login.sso.model.SSOLoginConfig
import se.caldevio.android.kotlin.meeting.calling.ui.DoctorCallingActivity
import se.caldevio.android.kotlin.meeting.ui.MeetingActivity
import se.caldevio.android.kotlin.meeting.poller.MeetingPoller
import se.caldevio.android.kotlin.screen.ScreenActivity
import se.caldevio.android.kotlin.screen.ScreenManager
import se.caldevio.android.kotlin.storage.LoginStorage
import se.caldevio.android.kotlin.storage.SharedPrefs
import se.caldevio.android.kotlin.tracker.CoreFunnelLoginComplete
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.util.AdjustTracker
import se.caldevio.android.kotlin.util.Device
import se.caldevio.android.kotlin.util.KeyUtil
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.URLScheme
import se.caldevio.android.kotlin.util.image.ImageUtil
import se.caldevio.android.kotlin.vitalsigns.controller.VitalSigns
import se.caldevio.android.kotlin.vitality.VitalityLoginManager

/**
 * Implements all three controller listener interfaces, so every controller created here reports
 * straight back to this instance. Dependencies come from Koin through KoinComponent.
 */
class AppManager : LaunchController.Listener, BankIdController.Listener, DeviceLoginController.Listener, KoinComponent {

    /**
     * Replaced on each launchBankIDLogin call. It is assigned only after login() has already been
     * called on the new controller.
     */
    var bankIdController: BankIdController? = null
    /**
     * Non-null while a device login is running. loginDevice() uses it to refuse a second start,
     * and the success, error and death callbacks reset it to null.
     */
    private var deviceLoginController: DeviceLoginController? = null

    /**
     * Resolved lazily by Koin on first access and then kept by this delegate for as long as the
     * singleton lives.
     */
    private val appConfigManager: AppConfigManager by inject()
    private val loginStorage: LoginStorage by inject()
    private val language: Language by inject()
    private val idleTimer: IdleTimer by inject()
    /** The start's data, as the launch controller last reported it. */
    var startupData: StartupData? = null
        /**
         * Written only by launchDidUpdate, so a report without data leaves the earlier value in
         * place.
         */
        private set

    /**
     * Built while this singleton is constructed, with this instance as its listener, so
     * LaunchController callbacks land in the overrides below.
     */
    private val launchController: LaunchController = LaunchController(this)

    /**
     * A PublishSubject delivers only events emitted after subscription and replays nothing, so a
     * screen must subscribe before the event it waits for is sent.
     */
    val launchEventSubject: PublishSubject<LaunchEvent> = PublishSubject.create()
    val unsupportedEventSubject: PublishSubject<UnsupportedEvent> = PublishSubject.create()
    val loginDeviceSuccessEventSubject: PublishSubject<LoginDeviceSuccessEvent> = PublishSubject.create()
    val loginDeviceErrorEventSubject: PublishSubject<LoginDeviceErrorEvent> = PublishSubject.create()
    val loginDeviceDeathEventSubject: PublishSubject<LoginDeviceDeathEvent> = PublishSubject.create()
    val bankIdLaunchEventSubject: PublishSubject<BankIdLaunchEvent> = PublishSubject.create()
    val bankIdCancelEventSubject: PublishSubject<BankIdCancelEvent> = PublishSubject.create()
    val loginEventSubject: PublishSubject<LoginEvent> = PublishSubject.create()

    /**
     * Starts the launch sequence. The outcome arrives asynchronously through launchDidUpdate and
     * the other LaunchController.Listener callbacks rather than as a return value.
     */
    fun checkReady() {
        launchController.load()
    }

    /************************************/
    /* region  launch controller         */
    /***********************************/
    override fun launchDidUpdate(state: State, startupData: StartupData?) {
        // A null report keeps the stored data, but the event still carries the raw value. For
        // example, a LOADING update with null data emits null while startupData keeps what the
        // previous update stored.
        startupData?.let { this.startupData = it }
        launchEventSubject.onNext(LaunchEvent(state, startupData))
    }

    override fun onInvalidVersion(error: JSONObject) {
        unsupportedEventSubject.onNext(UnsupportedEvent.InvalidVersion(error))
    }

    override fun onRootedDevice() {
        unsupportedEventSubject.onNext(UnsupportedEvent.RootedDevice)
    }

    override fun onRegistrationNeeded() {
        launchSignupFlow()
    }

    override fun onCountrySelectionNeeded() {
        val intent = CountryPickerActivity.createIntent(appContext, false)
        // NEW_TASK is needed to start from the application context. Together with CLEAR_TASK it
        // makes the country picker the only activity in its task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        appContext.startActivity(intent)
    }

    /**
     * Used when the start requests a flow. Its URL opens in FlowActivity as a fresh task, so
     * nothing from the earlier task remains behind it.
     */
    override fun onStartFlowUrl(startFlowUrl: String) {
        val intent = FlowActivity.createUrlIntent(appContext, startFlowUrl)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        appContext.startActivity(intent)
    }

    override fun onLogin(success: Boolean) {
        // On success the app logs are sent before the main screen opens. A failure emits ERROR
        // with neither title nor message.
        if (success) {
            AppLogging.send()
            launchMain()
        } else {
            loginEventSubject.onNext(LoginEvent(State.ERROR))
        }
    }

    override fun onLoginError(error: APIError) {
        val errorMessage = language.getString(error.message)
        // A 403 replaces the server message with the locked-account title and message. Any other
        // status sends error.message through language lookup and shows it without a title.
        if (error.statusCode == 403) {
            val title = language.getString("account_locked_title")
            val message = language.getString("account_locked_message")
            loginEventSubject.onNext(LoginEvent(State.ERROR, title, message))
        } else {
            loginEventSubject.onNext(LoginEvent(State.ERROR, null, errorMessage))
        }
    }

    override fun onLoginCancelled() {
        // Emits on the same subject as didCancelBankId, so subscribers cannot tell a start-up
        // cancel from a BankID cancel.
        bankIdCancelEventSubject.onNext(BankIdCancelEvent())
    }

    /** endregion */

    fun clear() {
        // Resets the session-bound singletons. Both launchMain and relaunch call it first, so
        // every new session begins with a stopped poller and a reset tracker.
        launchController.clear()
        TabManager.clear()
        FlowManager.get().clear()
        ScreenManager.get().clear()
        MeetingPoller.get().stop()
        SnowplowTracker.get().reset()
    }
    /************************************/
    /* region  login                     */
    /***********************************/
    fun launchLogin(activity: Activity) {
        val config = appConfigManager.config
        val ssoLoginConfig = config.ssoLogin
        // Priority is SSO, then vitality, then BankID, then device registration. If none is
        // configured, nothing happens.
        when {
            ssoLoginConfig != null -> startSSOScreenActivity(ssoLoginConfig)
            // Vitality login is handed the activity and handled entirely by VitalityLoginManager.
            // Nothing from it returns to this class here.
            config.vitalityLogin != null -> VitalityLoginManager.handle(activity)
            config.bankIdLoginEnabled -> startBankIdActivity(activity)
            config.deviceRegistrationEnabled -> launchDeviceLogin(activity)
        }
    }

    fun startSSOScreenActivity(ssoLoginConfig: SSOLoginConfig) {
        // Started from AdjustTracker.context rather than an activity, and NEW_TASK lets the start
        // work from a non-Activity context.
        val intent = SSOActivity.intent(AdjustTracker.context, ssoLoginConfig.screenHttpCall)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        (ssoLoginConfig as? SSOLoginConfig.ExternalSSOLogin)?.loginHttpCall?.let { httpCall ->
            intent.putExtra("sso_init_data", httpCall as Serializable)
        }
        // Only the external SSO variant adds its login call as the sso_init_data extra, cast to
        // Serializable so it can be carried in the intent.
        AdjustTracker.context.startActivity(intent)
    }

    /**
     * Start other activities, which are behind secondary login
     */
    fun launchSecondaryLogin(activity: Activity, resource: String) {
        // Any https resource goes to URLScheme with the flag set to true. Everything else,
        // including plain http, is treated as a screen resource path and opened in ScreenActivity.
        if (URLUtil.isHttpsUrl(resource)) {
            URLScheme.get().handleUrl(resource, activity as Activity?, true)
        } else {
            val intent = ScreenActivity.intent(activity, resource)
            activity.startActivity(intent)
        }
    }

    private fun startBankIdActivity(activity: Activity) {
        // Only opens the BankID screen. The BankID login itself begins in launchBankIDLogin.
        val intent = BankIdActivity.createIntent(activity)
        activity.startActivity(intent)
    }

    fun launchBankIDLogin() {
        // Built with the application context, so it does not depend on the lifetime of the calling
        // screen. Its progress arrives through bankIdUpdated, bankIdError, shouldLaunchBankId and
        // didCancelBankId.
        val controller = BankIdController(appContext, this)
        controller.login()
        bankIdController = controller
    }

    fun handleLoginResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Any result for the BankID request code, whatever its resultCode, proceeds to
        // onBankIDReady and returns true. Other request codes return false so the caller can
        // handle them.
        return if (requestCode == BankIdController.REQUEST_CODE_BANKID) {
            onBankIDReady()
            true
        } else false
    }

    private fun launchMain() {
        // Order matters here: clear() stops the meeting poller and resets tracking, and only then
        // are the idle timer and poller started for the new session.
        clear()
        idleTimer.startTimer()
        MeetingPoller.get().start()
        FirebaseHelper.submitCurrentToken()
        val intent = MainActivity.newClearIntent
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        // The tabs of the main screen, as the start described them
        startupData?.authorizedContent?.let {
            // The authorized content is serialized with the flex Gson instance so MainActivity can
            // rebuild its tabs from the extra. If there is no start data, no extra is added.
            intent.putExtra(MainActivity.INTENT_LAUNCH_AUTHORIZED_CONTENT, GsonInstances.flex.toJson(it))
        }
        appContext.startActivity(intent)
        VitalSigns(appContext).log()
        // The Play Services check only logs a remote message and does not block the main screen.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext) != ConnectionResult.SUCCESS) {
            RemoteLog.i(TAG, "Google Play Services is not available")
        }
    }

    fun launchGooglePlay(url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NEW_DOCUMENT and NO_HISTORY keep the store page out of the app's back stack once the
        // user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_NO_HISTORY)
        appContext.startActivity(intent)
    }

    @JvmOverloads
    fun relaunch(
        attemptAutoLogin: Boolean = false,
        clearPreviousDeeplinks: Boolean = false,
        isAfterCountrySelection: Boolean = false
    ) {
        // Unloading and reloading the module lists makes Koin drop its instances from those
        // modules and build fresh ones on the next lookup.
        clear()
        unloadKoinModules(clearOnAppRelaunchModules)
        loadKoinModules(clearOnAppRelaunchModules)

        if(isAfterCountrySelection) {
            // Country selection also resets the second module list, on top of the relaunch
            // modules.
            unloadKoinModules(clearOnCountrySelection)
            loadKoinModules(clearOnCountrySelection)
        }

        if (clearPreviousDeeplinks) {
            URLScheme.get().clearPendingSchemeIfPossible()
        }

        // If the app is below STARTED, the state is reset but no launcher opens, and
        // attemptAutoLogin is not used.
        if (KryApplication.isAtLeast(Lifecycle.State.STARTED)) {
            startLauncherActivity(attemptAutoLogin)
        }
    }

    private fun startLauncherActivity(attemptAutoLogin: Boolean) {
        val intent = Intent(appContext, LauncherActivity::class.java)
        intent.putExtra("attempt_auto_login", attemptAutoLogin)
        // CLEAR_TASK with NEW_TASK wipes every existing activity, so the launcher becomes the only
        // screen. The bundle is passed as start options.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        val bundle = Bundle()
        bundle.putInt("android.activity.splashScreenStyle", 1)
        appContext.startActivity(intent, bundle)
    }

    fun launchHome() {
        // Unlike launchMain, this does not clear state, start the idle timer or start the meeting
        // poller, and it adds no authorized content.
        val intent = MainActivity.newClearIntent
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        appContext.startActivity(intent)
    }

    fun clearCache(context: Context) {
        // Only the image cache is cleared.
        ImageUtil.clearCache()
    }

    private fun onBankIDReady() {
        // Emits LOADING before session creation. The result then arrives through onLogin or
        // onLoginError.
        loginEventSubject.onNext(LoginEvent(State.LOADING))
        SnowplowTracker.get().track(CoreFunnelLoginComplete)
        launchController.createSession()
    }

    override fun bankIdUpdated(state: State, title: String?, message: String?) {
        when (state) {
            // READY goes down the same path as a returned BankID activity result. Every other
            // state is forwarded with its title and message.
            State.READY -> onBankIDReady()
            else -> loginEventSubject.onNext(LoginEvent(state, title, message))
        }
    }

    override fun externalBankIdReady() {
        // External BankID reloads the start instead of creating a session, so the outcome comes
        // back through the launch callbacks.
        SnowplowTracker.get().track(CoreFunnelLoginComplete)
        launchController.reloadStart()
    }

    override fun bankIdError(error: APIError) {
        // BankID errors use the same 403 and message mapping as start-up login errors.
        onLoginError(error)
    }

    override fun shouldLaunchBankId(data: Uri) {
        bankIdLaunchEventSubject.onNext(BankIdLaunchEvent(data))
    }

    override fun didCancelBankId() {
        bankIdCancelEventSubject.onNext(BankIdCancelEvent())
    }
    /** endregion */

    /************************************/
    /* region  device login              */
    /***********************************/
    private fun launchDeviceLogin(activity: Activity) {
        // The config decides between logging in an already registered device and registering a new
        // one.
        if (appConfigManager.isDeviceLoginPossible) {
            handleDeviceLogin(activity)
        } else {
            handleDeviceSignup(activity)
        }
    }

    private fun handleDeviceLogin(activity: Activity) {
        // The password path is taken only when all three hold: no session id (null or empty), the
        // config requires device authentication, and the device cannot authenticate securely. For
        // example, with a stored session the device login screen opens even without a screen lock.
        if ((Session.instance.get().isNullOrEmpty()) &&
            appConfigManager.isDeviceAuthenticationRequiredForLogin &&
            !canUseSecureAuthentication(activity)
        ) {
            handlePasswordLogin(activity)
        } else {
            val intent = DeviceLoginActivity.createIntent(activity)
            activity.startActivity(intent)
        }
    }

    fun canUseSecureAuthentication(activity: Activity): Boolean {
        try {
            // Any exception from the biometric check is treated as false, so the caller falls back
            // to password login.
            return isBiometricManagerWorking(activity)
        } catch (e: Exception) {

        }
        return false
    }

    private fun isBiometricManagerWorking(activity: Activity): Boolean {
        val biometricManager = BiometricManager.from(activity)
        // Accepts either weak biometrics or the device credential (PIN, pattern or password). Any
        // other status counts as not working.
        if (biometricManager.canAuthenticate(BIOMETRIC_WEAK or DEVICE_CREDENTIAL) == BIOMETRIC_SUCCESS) {
            return true
        }
        return false
    }

    private fun handlePasswordLogin(activity: Activity) {
        val config = appConfigManager.config
        // A password screen resource takes precedence over the URL. If neither is configured,
        // nothing opens.
        if (!config.loginPasswordScreenResource.isNullOrEmpty()) {
            val intent = TrustedDevicePasswordScreenActivity.intent(activity, config.loginPasswordScreenResource)
            activity.startActivity(intent)
        } else {
            val url = config.deviceAuthenticationRequiredForLoginUrl
            if (url != null) {
                URLScheme.get().handleUrl(url, activity as Activity?)
            }
        }
    }

    private fun handleDeviceSignup(activity: Activity) {
        val keyguardManager = activity.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
        // A device counts as secure if the keyguard reports a secure lock. Otherwise the biometric
        // manager's parameterless canAuthenticate() is tried. A missing KeyguardManager counts as
        // not secure.
        var secure = keyguardManager?.isDeviceSecure ?: false
        if (!secure) {
            val biometricManager = BiometricManager.from(activity)
            secure = biometricManager.canAuthenticate() == BIOMETRIC_SUCCESS
        }
        // When authentication is required but the device is not secure, registration is still
        // allowed if a password screen resource exists. Without one, the event is logged and the
        // configured sign-up URL opens if there is one.
        if (appConfigManager.isDeviceAuthenticationRequiredForSignUp && !secure) {

            if (appConfigManager.config.loginPasswordScreenResource.isNullOrEmpty()) {
                RemoteLog.i("device_sign_up", "device not secure for sign up")
                val url = appConfigManager.config.deviceAuthenticationRequiredForSignUpUrl
                if (url != null) {
                    URLScheme.get().handleUrl(url, activity as Activity?)
                }
            } else {
                val intent = DeviceRegisterActivity.createIntent(activity)
                activity.startActivity(intent)
            }
        } else {
            val intent = DeviceRegisterActivity.createIntent(activity)
            activity.startActivity(intent)
        }
    }

    fun loginDevice() {
        // Guards against starting a second device login while one is still running.
        if (deviceLoginController != null) {
            return
        }
        val controller = DeviceLoginController(appContext, this)
        // Assigned before login() runs, so a callback that clears the field during login() is not
        // overwritten afterwards.
        deviceLoginController = controller
        controller.login()
    }
    /** endregion */

    /************************************/
    /* region  signup                    */
    /***********************************/
    private fun launchSignupFlow() {
        val intent = SignupActivity.createIntent(appContext)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        appContext.startActivity(intent)
    }
    /** endregion */

    /************************************/
    /* region  device login behaviour    */
    /***********************************/
    override fun onDeviceLoginSuccess(sessionId: String) {
        // Released first, so a new device login can start whatever the outcome.
        deviceLoginController = null
        val loginManager = LoginManager.getInstance()
        // If the session id cannot be saved, the success is reported as a localized login-failed
        // error instead.
        if (loginManager.saveSessionId(sessionId)) {
            loginStorage.isDeliberateLogout = false
            SnowplowTracker.get().track(CoreFunnelLoginComplete)
            idleTimer.startTimer()
            loginDeviceSuccessEventSubject.onNext(LoginDeviceSuccessEvent())
        } else {
            onDeviceLoginError(
                language.getString("error"),
                language.getString("login_failed_info"),
                language.getString("try_again")
            )
        }
    }

    override fun onDeviceLoginError(title: String, message: String, button: String) {
        deviceLoginController = null
        loginDeviceErrorEventSubject.onNext(LoginDeviceErrorEvent(title, message, button))
    }

    override fun onDeviceLoginDeath(title: String, message: String, button: String) {
        // Unlike onDeviceLoginError, this also resets KeyUtil and drops the device id before
        // releasing the controller.
        KeyUtil.kill()
        // Without an id the next login registers this device anew
        Device.get().id = null
        deviceLoginController = null
        loginDeviceDeathEventSubject.onNext(LoginDeviceDeathEvent(title, message, button))
    }
    /** endregion */

    /************************************/
    /* region  meeting poller behaviour  */
    /***********************************/
    fun launchCall(meetingId: String, doctorName: String?) {
        // Called by the meeting poller. The calling screen opens only when the user is not already
        // on the call, the meeting room or an image upload for this meeting.
        if (!appIsOnCallingOrMeetingRoomScreen(meetingId)) {
            RemoteLog.i(TAG, "Starting call screen from meeting poller")
            startDoctorCallingActivity(meetingId, doctorName)
        }
    }

    private fun startDoctorCallingActivity(
        meetingId: String, doctorName: String?,
        context: Context = appContext
    ) {
        // The context defaults to the application context. The intent comes from
        // DoctorCallingActivity.getIntent with this class's name as its last argument.
        context.startActivity(
            DoctorCallingActivity.getIntent(
                context,
                meetingId,
                doctorName,
                false,
                "AppManager"
            )
        )
    }

    fun appIsOnCallingOrMeetingRoomScreen(meetingId: String): Boolean {
        RemoteLog.i(TAG, "Checking if user is already on call screen or meeting room")
        val isOnCallScreen = HeartBeatActivity.currentActivity is DoctorCallingActivity || HeartBeatActivity.currentActivity is MeetingActivity
        val isUploadingImage = ImageUploadGlobalState.get() == meetingId
        // Checks run in order: an image upload for this meetingId, then any calling or meeting
        // activity, then a FlexActivity showing a meeting room. Only the upload check compares the
        // meetingId, so a MeetingActivity for another meeting also returns true.
        return when {
            isUploadingImage -> {
                RemoteLog.i(TAG, "User is uploading image, returns true")
                true
            }
            isOnCallScreen -> {
                RemoteLog.i(TAG, "User is in call screen, returns true")
                true
            }
            (HeartBeatActivity.currentActivity as? FlexActivity)?.viewModel
                ?.fragmentData?.value is FlexFragmentData.MeetingRoom -> {
                RemoteLog.i(TAG, "User is in meeting room, returns true")
                true
            }
            else -> false
        }
    }

    /** endregion */

    fun launchPermissionsScreen(context: Context?) {
        // A null context does nothing. Otherwise the fixed permission-instructions screen opens
        // with the flag set to true.
        context?.let {
            it.startActivity(
                ScreenActivity.intent(
                    it,
                    "/api/view/screen/permission_instructions",
                    true
                )
            )
        }
    }

    /**
     * Builds a new SharedPrefs in private mode on every call, always with the same name.
     */
    fun getSharedPreferencesPrivateStorage(): SharedPrefs =
        SharedPrefs(
            "app_shared_prefs_mode_private",
            Context.MODE_PRIVATE
        )

    companion object {
        private const val TAG = "AppManager"
        // Created eagerly with the companion object, so the LaunchController and subjects exist
        // before the first get() call returns.
        private val instance = AppManager()
        fun get() = instance
    }
}

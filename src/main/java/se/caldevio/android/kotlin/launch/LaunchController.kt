/*
 * Runs app startup. load() asks LaunchUtil to fetch the start payload, and the LaunchUtil.Listener
 * callbacks parse it into one shared StartupData, set up theme, config, tracking and language, and
 * report to Listener. Setting startDataReady runs checkReady. That step lets URLScheme handle a
 * pending URI first, and otherwise opens the flex flow, asks for registration or checks the
 * session. Once a start_flow_url is stored, every later load() and state change re-sends it until
 * clear() resets it. createSession turns a grandIdSession into a session and fetches start again
 * when data comes back.
 */
package se.caldevio.android.kotlin.launch

import android.content.Context
import android.content.Intent

import com.google.firebase.crashlytics.internal.common.CommonUtils

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.KryApplication
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.braze.BrazeHelper
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.config.AdjustState
import se.caldevio.android.kotlin.config.AppConfig
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.devicerecovery.model.DeviceRecoveryWaitingState
import se.caldevio.android.kotlin.dynamicbranding.AppTheme
import se.caldevio.android.kotlin.event.State
import se.caldevio.android.kotlin.flex.FlexActivity
import se.caldevio.android.kotlin.launch.model.AuthorizedContent
import se.caldevio.android.kotlin.launch.model.ClientTheme
import se.caldevio.android.kotlin.launch.model.StartupData
import se.caldevio.android.kotlin.launch.model.StartupMessage
import se.caldevio.android.kotlin.launch.model.UniversalLinks
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.login.model.LoginViewContent
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.getStringOrNull
import se.caldevio.android.kotlin.storage.DefaultStorage
import se.caldevio.android.kotlin.tracker.CoreFunnelAppOpen
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.tracker.SnowplowTrackerContext
import se.caldevio.android.kotlin.util.AdjustTracker
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.LaunchUtil
import se.caldevio.android.kotlin.util.LoginUtil
import se.caldevio.android.kotlin.util.URLScheme
import se.caldevio.android.kotlin.util.UserUtil
import se.caldevio.android.kotlin.util.string

/**
 * Keeps startup state between calls, and every outcome reaches the caller only through listener.
 */
class LaunchController(val listener: Listener) : LaunchUtil.Listener, KoinComponent {
    /**
     * Moves IDLE to LOADING and then to READY or ERROR. It goes back to IDLE after a
     * country-inference failure, after clear(), or when a pending URI was handled.
     */
    var state = State.IDLE

    /**
     * One instance is filled in place by each didLoadStart and handed to the listener and the
     * store. clear() empties it rather than replacing it.
     */
    private val startupData = StartupData()

    private val appTheme: AppTheme by inject()
    private val appLinksManager: AppLinksManager by inject()
    private val startupDataStore: StartupDataStore by inject()

    /**
     * Built with this as its listener, so fetch results come back to didLoadStart,
     * failedToInferAppCountry or didFailedLoadStart.
     */
    private var launchUtil = LaunchUtil(this)
    private val loginUtil: LoginUtil by inject()
    private val appConfigManager: AppConfigManager by inject()
    private val language: Language by inject()
    private val defaultStorage: DefaultStorage by inject()

    /**
     * The setter calls checkReady on every assignment, but only a true value does any work.
     * Assigning true twice starts the pending-URI check twice.
     */
    private var startDataReady: Boolean = false
        set(value) {
            field = value
            checkReady()
        }
    /**
     * Assigning a non-null value forwards it to onInvalidVersion, while assigning null only resets
     * it.
     */
    private var invalidVersion: JSONObject? = null
        set(value) {
            field = value
            if (value != null) {
                listener.onInvalidVersion(value)
            }
        }
    /**
     * While this is set, load() only re-sends it and never fetches.
     */
    private var startFlowUrl: String? = null

    /**
     * The state is stored before notifying so the listener reads the new value, and then any
     * stored start flow URL is sent again.
     */
    private fun setStateAndNotifyListener(state: State) {
        this.state = state
        notifyListener(startupData)
        startFlowUrl?.let { listener.onStartFlowUrl(it) }
    }

    /**
     * Checks run in order: a stored flow URL wins, a running load just repeats the LOADING notice
     * without data, and READY with login content reuses cached data without a fetch. Example: if
     * the state is READY but loginViewContent is null, it fetches again.
     */
    fun load() {
        startFlowUrl?.let {
            listener.onStartFlowUrl(it)
            return
        }

        if (state == State.LOADING) {
            notifyListener()
            return
        }

        if (state == State.READY && isLoginDataAvailable()) {
            notifyListener(startupData)
            return
        }

        setStateAndNotifyListener(State.LOADING)
        launchUtil.loadStart()
    }

    /**
     * Fetches without setting LOADING or notifying, and skips every early return in load().
     */
    fun reloadStart() {
        launchUtil.loadStart()
    }

    /**
     * app_language and app_config are read with getJSONObject, so a missing key throws
     * JSONException and ends in ERROR. The rooted and deprecation exits leave the state unchanged.
     */
    override fun didLoadStart(response: JSONObject) {
        try {
            // Set app language
            val appLanguage = response.getJSONObject("app_language")
            language.saveLanguage(appLanguage)

            if (CommonUtils.isRooted()) {
                listener.onRootedDevice()
                return
            }

            // let returns Unit whenever deprecation_info exists, so any deprecation object stops
            // parsing here.
            if (response.optJSONObject("deprecation_info")?.let { listener.onInvalidVersion(it) } != null) {
                return
            }

            startupData.clientTheme = if (response.optJSONObject("client_theme") != null) {
                GsonInstance.default.fromJson(response.optJSONObject("client_theme").toString(), ClientTheme::class.java)
            } else {
                null
            }
            startupData.clientTheme?.let { appTheme.install(it) }

            // The config must be assigned before initTracking, which reads it.
            appConfigManager.config = GsonInstance.default.fromJson(response.getJSONObject("app_config").toString(), AppConfig::class.java)

            initTracking()

            response.getStringOrNull("user_email")?.let { email -> UserUtil.setEmail(email) }
            response.getStringOrNull("user_id")?.let { kryID -> UserUtil.setKryId(kryID) }
            response.optJSONObject("startup_message")?.let { json -> startupData.startupMessage = StartupMessage.from(json) }
            response.optJSONObject("top_right_remote_image")?.let { json ->
                startupData.topRightRemoteImage = GsonInstance.default.fromJson(json.toString(), RemoteImage::class.java) }

            startupData.loginViewContent = if (response.optJSONObject("login_view_content") != null) {
                GsonInstance.default.fromJson(response.optJSONObject("login_view_content").toString(), LoginViewContent::class.java)
            } else {
                null
            }
            startupData.secondaryButtonScreenUrl = response.string("secondary_button_screen_url")

            // The status is uppercased with Locale.ROOT to match an enum constant. An unknown or
            // empty status makes valueOf throw, which is swallowed, so deviceRecoveryState keeps
            // its earlier value.
            response.optJSONObject("recovery_status")?.let { json ->
                try {
                    val status = DeviceRecoveryWaitingState.Status.valueOf(json.optString("status").uppercase(Locale.ROOT))
                    startupData.deviceRecoveryState = DeviceRecoveryWaitingState(status, json.optString("message", null))
                } catch (e: Exception) {}
            }

            // selected_language is used when present, and otherwise inferred_language_key.
            val language = response.getStringOrNull("selected_language") ?: response.string("inferred_language_key")
            this.language.setLanguage(language)

            // When a flow URL is present, the flags, flex call and links are skipped and
            // startDataReady is never set, so checkReady does not run, the state stays LOADING and
            // the store is not updated.
            val startFlowUrl = response.string("start_flow_url")

            if (startFlowUrl != null) {
                this.startFlowUrl = startFlowUrl
                listener.onStartFlowUrl(startFlowUrl)
            } else {
                startupData.registrationNeeded = response.optBoolean("registration_needed", false)
                startupData.shouldPostponeAuthenticatedDeepLinks = response.optBoolean("should_postpone_authenticated_deep_links", false)

                SnowplowTrackerContext.set(SnowplowTrackerContext.UserContext(appConfigManager.getCountry()))

                // These three fields are read through string() and parsed with Gson from that
                // text.
                startupData.flexStartCall = response.string("flex_start_call")?.let {
                    GsonInstance.default.fromJson(it, FlexHttpCall::class.java)
                }

                response.string("authorized_content")?.let {
                    startupData.authorizedContent = GsonInstance.default.fromJson(it, AuthorizedContent::class.java)
                }

                response.string("universal_links")?.let {
                    appLinksManager.initialize(GsonInstance.default.fromJson(it, UniversalLinks::class.java))
                }

                // Assigning true runs checkReady synchronously through the setter, so the
                // pending-URI check starts before the store gets the data on the next line.
                startDataReady = true

                startupDataStore.startupData = startupData
            }
        } catch (e: JSONException) {
            // Only JSONException is caught here, so Gson or other exceptions propagate to the
            // caller.
            setStateAndNotifyListener(State.ERROR)
        }
    }

    /**
     * The listener is asked for a country first, and then IDLE is set so the next load() fetches
     * again.
     */
    override fun failedToInferAppCountry() {
        listener.onCountrySelectionNeeded()
        setStateAndNotifyListener(State.IDLE)
    }

    override fun didFailedLoadStart() {
        setStateAndNotifyListener(State.ERROR)
    }

    /**
     * load() uses this as its cache test: cached data is reused only when login content was
     * parsed.
     */
    private fun isLoginDataAvailable(): Boolean {
        return startupData.loginViewContent != null
    }

    /**
     * Defaults to null, so the LOADING notices carry no data.
     */
    private fun notifyListener(startupData: StartupData? = null) {
        listener.launchDidUpdate(state, startupData)
    }

    /**
     * Priority order: a handled pending URI sets IDLE without notifying, then a flex start call,
     * then registration, then the session check.
     */
    private fun checkReady() {
        if (startDataReady) {
            URLScheme.get().handlePendingUri(null).subscribe({ handled ->
                if (!handled) {
                    if (startupData.flexStartCall != null) {
                        launchFlex()
                    } else if (startupData.registrationNeeded) {
                        listener.onRegistrationNeeded()
                    } else {
                        checkIfLoggedIn()
                    }
                } else {
                    state = State.IDLE
                }
            }, { })
        }
    }

    /**
     * Returns silently if no flex call was parsed. The call is passed as JSON in VIEW_PARAMS.
     * NEW_TASK is needed to start from the application context, and with CLEAR_TASK it replaces
     * the current task.
     */
    private fun launchFlex() {
        val flexStartCall = startupData.flexStartCall ?: return

        val applicationContext: Context = KryApplication.appContext.applicationContext
        val intent = Intent(applicationContext, FlexActivity::class.java)
        intent.putExtra("VIEW_PARAMS", GsonInstance.default.toJson(FlexActivity.Args(flexStartCall)))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        KryApplication.appContext.applicationContext.startActivity(intent)
    }

    /**
     * With no session id, READY is set at once. With one, false from checkForActiveSession gives
     * READY, and true reports a login while the state stays as it was.
     */
    private fun checkIfLoggedIn() {
        if (Session.instance.hasSessionId()) {
            loginUtil.checkForActiveSession { dataAvailable ->
                if (!dataAvailable) {
                    setStateAndNotifyListener(State.READY)
                } else {
                    sessionCallback(dataAvailable)
                }
            }
        } else {
            setStateAndNotifyListener(State.READY)
        }
    }

    /**
     * Notification happens before emptying, so the listener gets the old data, and gets
     * onStartFlowUrl once more if one was stored.
     */
    fun clear() {
        setStateAndNotifyListener(State.IDLE)
        startupData.clear()

        startDataReady = false
        invalidVersion = null
        startFlowUrl = null
    }

    /**
     * A missing grandIdSession reports a failed login. On success it calls loadStart directly
     * rather than load(), so the state is not set to LOADING first.
     */
    fun createSession() {
        val grandSession = Session.instance.grandIdSession
        if (grandSession == null) {
            onLogin(false)
            return
        }
        loginUtil.createKrySession(grandSession, { dataAvailable ->
            if (!dataAvailable) {
                onLogin(false)
            } else {
                launchUtil.loadStart()
            }
        }, { error ->
            if (error.statusCode == 400 && error.message == "user_cancelled") {
                listener.onLoginCancelled()
            } else {
                listener.onLoginError(error)
            }
        })
    }

    /**
     * Only reached from checkIfLoggedIn with true.
     */
    private fun sessionCallback(response: Boolean) {
        onLogin(response)
    }

    private fun onLogin(success: Boolean) {
        listener.onLogin(success)
    }

    /**
     * Runs on every parse that gets past the deprecation check, reloads included, so
     * CoreFunnelAppOpen is tracked each time.
     */
    private fun initTracking() {
        defaultStorage.firebaseCrashlyticsEnabled = appConfigManager.config.firebaseCrashlyticsEnabled
        when (appConfigManager.config.adjustState) {
            AdjustState.ENABLED -> {
                AdjustTracker.enableTracking()
                AdjustTracker.disableOfflineMode()
            }
            AdjustState.DISABLED -> {
                AdjustTracker.disableTracking()
            }
            // Offline mode is switched on before tracking is enabled.
            AdjustState.OFFLINE_MODE -> {
                AdjustTracker.enableOfflineMode()
                AdjustTracker.enableTracking()
            }
        }
        if (appConfigManager.config.snowplowEnabled) {
            SnowplowTracker.get().enabled = true
            // Debug mode is on whenever a server subdomain is set, meaning the string is not
            // empty.
            SnowplowTracker.get().debugEnabled = appConfigManager.serverSubDomain.isNotEmpty()
            SnowplowTracker.get().track(CoreFunnelAppOpen)
        } else {
            SnowplowTracker.get().enabled = false
            SnowplowTracker.get().debugEnabled = false
        }

        BrazeHelper.setBrazeSdkEnabled(appConfigManager.config.brazeSdkEnabled)
    }

    /**
     * Gets every startup outcome. launchDidUpdate defaults its data to null for notices that carry
     * none.
     */
    interface Listener {
        fun launchDidUpdate(state: State, startupData: StartupData? = null)
        fun onInvalidVersion(error: JSONObject)
        fun onCountrySelectionNeeded()
        fun onRootedDevice()
        fun onRegistrationNeeded()
        fun onLogin(success: Boolean)
        fun onLoginCancelled()
        fun onLoginError(error: APIError)
        fun onStartFlowUrl(startFlowUrl: String)
    }
}

/*
 * Routes app-scheme deep links and universal links to the screens, flows, settings pages and debug
 * actions of the app. A URI enters through handleUrl or handleUri, which first decides whether the
 * link needs a logged-in session and valid startup data. It is then resolved either as a universal
 * link found by path (handleAppLink) or by the URI host (handleDeepLink). Links that cannot run
 * yet are kept in the shared pendingScheme, which is overwritten by each newer one, until
 * handlePendingUri retries them. All launches go through the private startActivity, which picks
 * flags and back stack by caller type and by whether the link was pending.
 */
package se.caldevio.android.kotlin.util

import android.app.Activity
import android.app.AlertDialog
import android.app.TaskStackBuilder
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import android.view.Gravity
import android.widget.Toast

import androidx.annotation.VisibleForTesting

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.R
import se.caldevio.android.utils.AlertUtil
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.KryApplication
import se.caldevio.android.kotlin.activity.AppSchemeActivity
import se.caldevio.android.MainActivity
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.bottomnavigation.BundledTab
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.common.store.requestStoreReview
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.deeplink.excludeFromAppLinksManagerCheck
import se.caldevio.android.kotlin.deeplink.legacyHosts
import se.caldevio.android.kotlin.deeplink.sessionNotRequired
import se.caldevio.android.kotlin.deeplink.sessionRequired
import se.caldevio.android.kotlin.extension.shouldOpenInApp
import se.caldevio.android.kotlin.flex.FlexActivity
import se.caldevio.android.kotlin.flex.FlexBookingInterception
import se.caldevio.android.kotlin.flow.FlowManager
import se.caldevio.android.kotlin.flow.event.FlowStepPrimaryActionEvent
import se.caldevio.android.kotlin.flow.ui.FlowActivity
import se.caldevio.android.kotlin.launch.AppLinksManager
import se.caldevio.android.kotlin.launch.StartupDataStore
import se.caldevio.android.kotlin.launch.model.UniversalLinks
import se.caldevio.android.kotlin.launch.model.toSdkAdjustEvent
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.login.sso.SSOActivity
import se.caldevio.android.kotlin.login.sso.model.SSOLoginConfig
import se.caldevio.android.kotlin.screen.ScreenActivity
import se.caldevio.android.kotlin.screen.model.RawScreen
import se.caldevio.android.kotlin.screen.playground.PlaygroundScreenActivity
import se.caldevio.android.kotlin.tracker.SnowplowTracker

@Suppress("MemberVisibilityCanBePrivate")
class URLScheme private constructor() {

    /**
     * The companion is the KoinComponent, which lets the instance properties below resolve their
     * dependencies with inject.
     */
    companion object : KoinComponent {

        private const val TAG = "SCHEME"

        private val instance = URLScheme()

        fun get(): URLScheme {
            return instance
        }

    }

    /**
     * The injected dependencies are resolved lazily through Koin on first access, not when the
     * singleton is constructed.
     */
    private val appLinksManager by inject<AppLinksManager>()
    private val startupDataStore: StartupDataStore by inject()
    private val loginUtil by inject<LoginUtil>()
    private val appConfigManager: AppConfigManager by inject()
    private val language: Language by inject()

    /**
     * Holds at most one deferred link; each savePendingScheme call replaces it with a new object
     * carrying a fresh expiry, so only the most recent blocked link is retried.
     */
    var pendingScheme: PendingUriScheme? = null

    /**
     * Variant that hands back the Single so the caller decides threading and reads whether a link
     * was launched; finishPrevious is passed on to the flag choice in startActivity.
     */
    fun handleUrl(url: String, activity: Activity, finishPrevious: Boolean = false): Single<Boolean> {
        return handleUri(Uri.parse(url), activity, finishPrevious = finishPrevious)
    }

    /**
     * Fire-and-forget variant that subscribes itself on the main thread, discards the Boolean
     * result and only logs errors, including the exception thrown for the crash host.
     */
    @JvmOverloads
    fun handleUrl(url: String, activity: Activity? = null, skipSessionCheck: Boolean = false) {
        handleUri(Uri.parse(url), activity, skipSessionCheck)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { RemoteLog.e(TAG, it.message, it) })
    }

    /**
     * Retries the deferred link, for example once a session or startup data becomes available; it
     * yields false when nothing is stored or the entry has expired.
     */
    fun handlePendingUri(activity: Activity?): Single<Boolean> {
        val pendingUri = pendingScheme ?: return Single.just(false)

        // Example: a link saved at time T expires at T + 3,600,000 ms, so a retry one hour and one
        // millisecond later is dropped while the entry itself stays in place.
        if (System.currentTimeMillis() > pendingUri.expirationDate) {
            return Single.just(false)
        }

        // isPendingUri makes startActivity rebuild a back stack under the main screen. The field
        // is cleared only on success; a failed retry can store a fresh entry through the session
        // checks, which resets its expiry.
        return handleUri(pendingUri.uri, activity, isPendingUri = true)
            .doOnSuccess { if (it) pendingScheme = null }
            .doOnError { RemoteLog.e(TAG, it.message, it) }
    }

    /**
     * Parse failures are logged rather than thrown, so a malformed string leaves the previous
     * pending link unchanged.
     */
    fun savePendingScheme(url: String){
        try {
            savePendingScheme(Uri.parse(url))
        }catch (e : Exception){
            RemoteLog.e(TAG,e.message, e)
        }
    }

    /**
     * The chain is: app-links readiness, then the session and content checks, then the universal
     * link or host handler. The Single yields true only when something was launched or handled.
     */
    @JvmOverloads
    fun handleUri(uri: Uri, activity: Activity? = null, skipSessionCheck: Boolean = false, isPendingUri: Boolean = false, finishPrevious: Boolean = false): Single<Boolean> {

        // While the app-links table is not loaded, a path lookup could not be trusted, so the link
        // is parked unless its host is explicitly excluded from this wait.
        if (!appLinksManager.isInitialized() && !excludeFromAppLinksManagerCheck.contains(uri.host)) {
            savePendingScheme(uri)
            return Single.just(false)
        }

        AdjustTracker.processDeeplink(uri)

        // A null result means the path matches no universal link and the URI is then treated
        // purely as a host-based deep link.
        val link = appLinksManager.findLink(uri.path)

        val isSessionNeeded = isSessionNeeded(link, uri, skipSessionCheck)

        return Single.just(isSessionNeeded)
                .flatMap { needSessionCheck ->
                    if (needSessionCheck) {
                        // checkSession and checkAuthorizedContent both park the link themselves
                        // when they answer false, so a false here usually leaves a pending link to
                        // retry.
                        checkSession(uri).flatMap { hasActiveSession ->
                            if (hasActiveSession) {
                                checkAuthorizedContent(uri)
                            } else {
                                Single.just(false)
                            }
                        }
                    } else {
                        Single.just(true)
                    }
                }
                .flatMap { hasCorrectContent ->
                    if (hasCorrectContent) {
                        // handleAppLink returns true for every non-null link, so the
                        // short-circuiting || reaches handleDeepLink only when no universal link
                        // matched the path.
                        val isAppLaunched = handleAppLink(activity, link, uri, isPendingUri, finishPrevious) || handleDeepLink(activity, uri, isPendingUri, finishPrevious)
                        Single.just(isAppLaunched)
                    } else {
                        Single.just(false)
                    }
                }
    }

    /**
     * Flex and screen links trust their own requiresSession flag; internal links can only force a
     * session, otherwise they fall back to the query and host based legacy rule, as do unmatched
     * URIs.
     */
    private fun isSessionNeeded(
        link: UniversalLinks.Link?,
        uri: Uri,
        skipSessionCheck: Boolean
    ): Boolean {

        if (link == null) {
            return isSessionNeededLegacyCheck(uri, skipSessionCheck)
        }

        return when (link) {
            is UniversalLinks.Link.FlexLink, is UniversalLinks.Link.ScreenLink -> {
                link.requiresSession
            }
            is UniversalLinks.Link.Internal -> {
                if (link.requiresSession) {
                    true
                } else {
                    // if link has not explicitly required session, fallback to the legacy check
                    isSessionNeededLegacyCheck(uri, skipSessionCheck)
                }
            }
        }
    }

    /**
     * Example: a URI without session_needed gives null, and "0" != null is true, so a session is
     * required unless host or scheme is listed in sessionNotRequired. With session_needed=0 it is
     * required only for hosts in sessionRequired. Non-hierarchical URIs, or skipSessionCheck,
     * never require one.
     */
    private fun isSessionNeededLegacyCheck(uri: Uri, skipSessionCheck: Boolean): Boolean {
        return !skipSessionCheck &&
            uri.isHierarchical &&
            ("0" != uri.getQueryParameter("session_needed") || sessionRequired.contains(uri.host)) &&
            !sessionNotRequired.contains(uri.host) &&
            !sessionNotRequired.contains(uri.scheme)
    }

    /**
     * Authorized content comes from the startup data; until it exists the link is parked and the
     * flow stops with false.
     */
    @VisibleForTesting
    internal fun checkAuthorizedContent(uri: Uri): Single<Boolean> {
        val startupData = startupDataStore.startupData
        if (startupData?.authorizedContent == null) {
            savePendingScheme(uri)
            return Single.just(false)
        } else {
            return Single.just(true)
        }
    }

    /**
     * Fails fast without a network check when there is no session id or startup asks to postpone
     * authenticated links; otherwise asks LoginUtil whether the stored session is still active.
     */
    @VisibleForTesting
    internal fun checkSession(uri: Uri): Single<Boolean> {
        if (!Session.instance.hasSessionId() || startupDataStore.startupData?.shouldPostponeAuthenticatedDeepLinks == true) {
            // No session yet, or the startup has not finished yet.
            savePendingScheme(uri)
            return Single.just(false)
        }
        return loginUtil.rxCheckForActiveSession()
            .flatMap { isLoginValid ->
                if (isLoginValid) {
                    Single.just(true)
                } else {
                    // active session is invalid, try again when new session is created
                    savePendingScheme(uri)
                    Single.just(false)
                }
            }
    }

    /**
     * Every call creates a new PendingUriScheme, so the one-hour expiry counts from the latest
     * save.
     */
    private fun savePendingScheme(uri: Uri) {
        pendingScheme = PendingUriScheme(uri)
    }

    /**
     * Clears only when the startup flag is explicitly false; missing startup data or a true flag
     * keeps the link for a later retry.
     */
    fun clearPendingSchemeIfPossible() {
        if (startupDataStore.startupData?.shouldPostponeAuthenticatedDeepLinks == false) {
            pendingScheme = null
        }
    }

    @Suppress("CyclomaticComplexMethod")
    private fun handleAppLink(activity: Activity?, link: UniversalLinks.Link?, uri: Uri, isPendingUri: Boolean = false, finishPrevious: Boolean = false): Boolean {
        if (link == null) {
            return false
        }
        RemoteLog.i(TAG, "Handling universal link $uri")

        // Without an Activity the application context is used, and startActivity then adds
        // FLAG_ACTIVITY_NEW_TASK as Android requires for non-activity launches.
        val context: Context = activity ?: KryApplication.appContext

        // Tracking runs before navigation, so events fire even if the launch that follows fails.
        trackEventsFromLink(link)

        when (link) {
            is UniversalLinks.Link.Internal -> {
                val scheme = context.getString(R.string.app_url_scheme)
                // Example: urlAction "view/home/start" becomes authority "view" and path
                // "home/start". Without a slash both substring calls return the whole string, so
                // "relaunch" gives authority and path "relaunch".
                val internalUri = Uri.Builder()
                        .scheme(scheme)
                        .authority(link.urlAction.substringBefore("/"))
                        .path(link.urlAction.substringAfter("/"))
                        .build()

                handleDeepLink(activity, internalUri, isPendingUri, finishPrevious)
            }
            is UniversalLinks.Link.ScreenLink -> {
                // The incoming URI's query is appended to the link's HTTP call, so parameters in
                // the universal link reach the screen request.
                val screenActivityIntent = ScreenActivity.intent(context, link.httpCall.appendingQuery(uri.query))
                startActivity(screenActivityIntent, null, isPendingUri, finishPrevious)
            }
            is UniversalLinks.Link.FlexLink -> {
                val parameters = FlexActivity.Args(configCall = link.flexConfig.appendingQuery(uri.query))
                val intent = Intent(context, FlexActivity::class.java)
                // FlexActivity reads its arguments as JSON from the VIEW_PARAMS extra, the same
                // key used by handleBookUri and handleFlex.
                intent.putExtra("VIEW_PARAMS", GsonInstance.default.toJson(parameters))

                startActivity(intent, null, isPendingUri, finishPrevious)
            }
        }
        return true
    }

    private fun trackEventsFromLink(link: UniversalLinks.Link) {
        // Each optional event is sent only when the link defines it.
        link.snowplowEvent?.let(SnowplowTracker.get()::track)
        link.adjustEvent?.let { AdjustTracker.trackEvent(it.toSdkAdjustEvent()) }
    }

    @Suppress("NestedBlockDepth")
    private fun handleDeepLink(activity: Activity?, uri: Uri, isPendingUri: Boolean, finishPrevious: Boolean): Boolean {
        val context: Context = activity ?: KryApplication.appContext
        val host = uri.host
        logOpening(uri)

        return when {
            "tab" == host -> handleTabUri(uri, isPendingUri, finishPrevious)
            // copy the link to clipboard
            "copy" == host -> handleCopyUri(uri, activity)
            "book" == host -> handleBookUri(uri, context, isPendingUri, finishPrevious)
            "view" == host -> handleView(uri, activity, isPendingUri, finishPrevious)
            "relaunch" == host -> {
                // Triggers an app restart and reports the link as handled.
                AppManager.get().relaunch(); true
            }
            "flow" == host -> handleFlow(uri, context, isPendingUri, finishPrevious)
            "url_flow" == host -> handleUrlFlow(uri, context, isPendingUri, finishPrevious)
            "flex" == host -> handleFlex(uri, context, isPendingUri, finishPrevious)
            "email_support" == host -> handleEmailSupport(uri, isPendingUri, finishPrevious)
            "logout" == host -> handleLogout(context)
            "open_settings" == host -> openSettings(context, isPendingUri, finishPrevious)
            "open_security_settings" == host -> openSecuritySettings(context, isPendingUri, finishPrevious)
            "flow_step_primary_action" == host -> {
                // Emits an event to whoever observes the current flow step instead of opening any
                // screen.
                FlowManager.get().flowStepPrimaryActionEventSubject.onNext(FlowStepPrimaryActionEvent())
                true
            }
            "snowplow" == host -> handleSnowplow(uri, activity)
            "analytics_debug" == host -> handleAnalyticsDebug(uri, activity)
            "store_review" == host -> {
                // Store review needs an Activity, so without one the link is reported as not
                // handled.
                if (activity != null) {
                    requestStoreReview(activity)
                    true
                } else false
            }
            "sso" == host -> {
                handleSSOLogin(context, uri); true
            }
            "sso_redirect" == host -> {
                handleSSORedirect(activity, uri); true
            }
            "playground_screen" == host -> handlePlaygroundScreen(activity)
            "launch_for_testing" == host -> handleLaunchForTesting(uri)
            "crash" == host -> {
                // When reached through handleUri this throw happens inside flatMap, so RxJava
                // delivers it as an error of the returned Single instead of escaping directly.
                throw RuntimeException("Crash was triggered")
            }
            // the hosts that only the older class knows
            host in legacyHosts -> se.caldevio.android.utils.URLScheme.get().handleDeepLink(activity, uri)
            // URLs that should open inside the app are parked and report false, so they run later
            // through handlePendingUri.
            uri.shouldOpenInApp() -> {
                savePendingScheme(uri)
                return false
            }
            (KryApplication.appContext.resources.getString(R.string.app_url_scheme) != uri.scheme && !isAppLink(uri)) -> {
                return startFallbackActivity(uri, isPendingUri, finishPrevious)
            }

            (uri.scheme!!.startsWith("http") || uri.scheme!!.startsWith("https")) && !isAppLink(uri) -> {
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    // The application context needs FLAG_ACTIVITY_NEW_TASK, added just above, to
                    // start an activity.
                    KryApplication.appContext.startActivity(intent)
                    true
                } catch (e: Exception) {
                    RemoteLog.e(TAG, "Could not open http intent from url scheme", e)
                    false
                }
            }
            else -> false
        }
    }

    /**
     * Applies optional country and environment overrides, skipping null or empty values, then
     * relaunches so the new configuration takes effect.
     */
    private fun handleLaunchForTesting(uri: Uri): Boolean {
        uri.getQueryParameter("country").takeUnless { it.isNullOrEmpty() }?.let { country ->
            appConfigManager.setSelectedCountry(country)
        }
        uri.getQueryParameter("environment").takeUnless { it.isNullOrEmpty() }?.let { environment ->
            appConfigManager.setServerSubDomain(environment)
        }

        AppManager.get().relaunch()
        return true
    }

    /**
     * Opens the playground screen from a JSON file in the app's private files directory; it needs
     * an Activity to read filesDir and to start the screen.
     */
    private fun handlePlaygroundScreen(activity: Activity?): Boolean {

        if(activity == null) {
            RemoteLog.e(TAG,"Activity can't be null")
            return false
        }

        val file = File(activity.filesDir,"playground.screen.json")
        var content = ""
        try {
            val stringBuilder = StringBuilder()
            // Reads line by line and adds '\n' after each line, so the content keeps its line
            // breaks with one trailing newline.
            val br = BufferedReader(FileReader(file))

            var line: String?
            while ((br.readLine().also { line = it }) != null){
                stringBuilder.append(line)
                stringBuilder.append('\n')
            }
            br.close()
            content = stringBuilder.toString()
        } catch (e: IOException) {
            RemoteLog.e(TAG,"Error reading playground.screen.json",e)
            content = """
                {
                  "screen_name" : "playground",
                  "bg_color" : "#FFFFFF",
                  "header_color" : null,
                  "header_decoration" : null,
                  "footer_color" : null,
                  "center" : false,
                  "ignore_safe_area" : false,
                  "parts" : [ {
                    "type" : "space",
                    "height" : 15,
                    "id" : "playground-space-0"
                  }, {
                    "type" : "card",
                    "items" : [ {
                      "type" : "space",
                      "bg_color" : null,
                      "id" : "space-0",
                      "height" : 16
                    }, {
                      "type" : "five_column",
                      "bg_color" : null,
                      "id" : "error-image",
                      "columns" : {
                        "center" : {
                          "content" : {
                            "type" : "image",
                            "image" : {
                              "tint_color" : "alert",
                              "name" : null,
                              "url" : "https://appresources.example/icons/icon32/icon32_circle_cross.png",
                              "accessibility_label" : null,
                              "accessibility_label_key" : null,
                              "force_circular" : null
                            },
                            "size" : {
                              "height" : 32,
                              "width" : 0
                            },
                            "content_mode" : "aspect_fit",
                            "scale_type" : "fit_center",
                            "corner_radius" : 0.0,
                            "action" : null,
                            "badge" : null
                          }
                        },
                        "leading" : null,
                        "center_leading" : null,
                        "center_trailing" : null,
                        "trailing" : null,
                        "gutters" : {
                          "leading" : 0,
                          "center_leading" : 0,
                          "center_trailing" : 0,
                          "trailing" : 0
                        }
                      },
                      "action" : null,
                      "highlight_color" : null,
                      "margins" : {
                        "top" : 0,
                        "bottom" : 0,
                        "leading" : 0,
                        "trailing" : 0
                      },
                      "minimum_height" : null
                    }, {
                      "type" : "five_column",
                      "bg_color" : null,
                      "id" : "headline2-0",
                      "columns" : {
                        "center" : {
                          "content" : {
                            "type" : "text",
                            "text" : "<text align='center'><span color='#002845' font='bold' size='24' line-height='1.17'>Error</span></text>",
                            "fixed_width" : null,
                            "accessibility_info" : {
                              "header" : true,
                              "header_level" : 2
                            }
                          }
                        },
                        "leading" : null,
                        "center_leading" : null,
                        "center_trailing" : null,
                        "trailing" : null,
                        "gutters" : {
                          "leading" : 0,
                          "center_leading" : 0,
                          "center_trailing" : 0,
                          "trailing" : 0
                        }
                      },
                      "action" : null,
                      "highlight_color" : null,
                      "margins" : {
                        "top" : 4,
                        "bottom" : 4,
                        "leading" : 20,
                        "trailing" : 20
                      },
                      "minimum_height" : null
                    }, {
                      "type" : "five_column",
                      "bg_color" : null,
                      "id" : "error-description",
                      "columns" : {
                        "center" : {
                          "content" : {
                            "type" : "text",
                            "text" : "<text align='center'><span color='#0A161F96' font='regular' size='15' line-height='1'>Error reading playground.screen.json</span></text>",
                            "fixed_width" : null,
                            "accessibility_info" : null
                          }
                        },
                        "leading" : null,
                        "center_leading" : null,
                        "center_trailing" : null,
                        "trailing" : null,
                        "gutters" : {
                          "leading" : 0,
                          "center_leading" : 0,
                          "center_trailing" : 0,
                          "trailing" : 0
                        }
                      },
                      "action" : null,
                      "highlight_color" : null,
                      "margins" : {
                        "top" : 0,
                        "bottom" : 0,
                        "leading" : 20,
                        "trailing" : 20
                      },
                      "minimum_height" : null
                    }, {
                      "type" : "space",
                      "bg_color" : null,
                      "id" : "space-1",
                      "height" : 16
                    } ],
                    "margins" : {
                      "top" : 5,
                      "bottom" : 15,
                      "leading" : 20,
                      "trailing" : 20
                    },
                    "card_color" : "#FFFFFF",
                    "corner_radius" : 12,
                    "initial_client_state" : {
                      "hidden_item_ids" : [ ]
                    },
                    "id" : "playground-error-card"
                  } ],
                  "title" : "Playground",
                  "tracker" : null,
                  "top_right_action" : null,
                  "bottom_action" : null,
                  "bottom_label" : null,
                  "on_load_action" : null,
                  "cacheable" : false,
                  "preload" : [ ],
                  "reload_config" : null,
                  "snowplow_tracker" : null,
                  "transition" : null,
                  "top_bar" : null,
                  "hidden_ids" : [ ],
                  "bottom_panel" : null,
                  "web_socket_url" : null
                }
            """.trimIndent()
        }

        val intent = PlaygroundScreenActivity.intent(
        activity = activity,
        screen = RawScreen(
        rawScreen = content,
        shouldCache = true))
        // CLEAR_TOP with SINGLE_TOP reuses an existing playground screen on the stack rather than
        // stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)

        return true
    }

    /**
     * A path containing "/app-link/app" or "/app-link/all" marks an app link; this keeps such http
     * links out of the system-browser branches.
     */
    private fun isAppLink(uri: Uri): Boolean {
        return uri.path?.contains("/app-link/app") == true || uri.path?.contains("/app-link/all") == true
    }

    private fun logOpening(uri: Uri) {
        // These hosts are skipped, so the most common actions do not produce a log line each.
        val hostsNotToLog = listOf("view", "relaunch", "book")
        if (uri.host !in hostsNotToLog) {
            RemoteLog.i(TAG, "URL scheme action, host: ${uri.host}, path: ${uri.path}, scheme: ${uri.scheme}")
        }
    }

    private fun handleTabUri(uri: Uri, isPendingUri: Boolean, finishPrevious: Boolean): Boolean {
        // Example: "/test/shop" maps to "pharmacy", "/book" to "home", and "/profile" becomes
        // "profile" after removing slashes. The warning and "home" apply only when the path is
        // null.
        val tab: String = when (uri.path) {
            "/test" -> "pharmacy"
            "/test/shop" -> "pharmacy"
            "/book" -> "home"
            else -> uri.path?.replace("/", "") ?: "home".also { RemoteLog.w(TAG, "Invalid tab deeplink: ${uri.path}") }
        }
        // The tab name is matched case-insensitively against BundledTab; an unknown name such as
        // "foo" falls back to HOME.
        startActivity(MainActivity.getTabIntent(BundledTab.values().firstOrNull { it.name.equals(tab, true) } ?: BundledTab.HOME), null, isPendingUri, finishPrevious)
        return true
    }

    private fun handleCopyUri(uri: Uri, activity: Activity?): Boolean {
        if (activity == null) {
            return false
        }
        // Both an Activity and a link query parameter are required; without either nothing is
        // copied and the link counts as unhandled.
        val link = uri.getQueryParameter("link") ?: return false
        (activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("link", link))
        AlertUtil.displayAlert(activity, language.getString("link_copied"), null)
        return true
    }

    private fun handleBookUri(uri: Uri, context: Context, isPendingUri: Boolean, finishPrevious: Boolean): Boolean {
        // Only the Always interception opens a Flex booking screen; any other value is logged, and
        // both cases report the link as handled.
        when(val interception = appConfigManager.config.flexBookingInterception) {
            is FlexBookingInterception.Always -> {
                val parameters = FlexActivity.Args(configCall = interception.flexConfigCall.appendingQuery(uri.query))
                val intent = Intent(context, FlexActivity::class.java)
                intent.putExtra("VIEW_PARAMS", GsonInstance.default.toJson(parameters))
                startActivity(intent, null, isPendingUri, finishPrevious)
            }
            else -> {
                RemoteLog.w(TAG,"flexBookingInterception=${interception} | No-Op else clause, did you forget to add a branch?")
            }
        }

        return true
    }

    private fun handleUrlFlow(uri: Uri, context: Context, isPendingUri: Boolean, finishPrevious: Boolean): Boolean {
        // With presentation_mode=push and a flow already on screen, the path is pushed into that
        // flow instead of starting a new FlowActivity.
        if ("push" == uri.getQueryParameter("presentation_mode") && context is FlowActivity) {
            context.pushFlowUrl(uri.path!!)
        } else {
            startActivity(FlowActivity.createUrlIntent(context, uri.path!!), context, isPendingUri, finishPrevious)
        }
        return true
    }

    private fun handleFlex(uri: Uri, context: Context, isPendingUri: Boolean, finishPrevious: Boolean): Boolean {
        // The call parameter is a Base64-encoded JSON FlexHttpCall; without it the link counts as
        // unhandled.
        val encodedParams = uri.getQueryParameter("call") ?: return false
        val decodedCall = String(Base64.decode(encodedParams, Base64.DEFAULT))
        val httpCall = GsonInstance.default.fromJson(decodedCall, FlexHttpCall::class.java)
        val parameters = FlexActivity.Args(configCall = httpCall)
        val intent = Intent(context, FlexActivity::class.java)
        intent.putExtra("VIEW_PARAMS", GsonInstance.default.toJson(parameters))

        startActivity(intent, null, isPendingUri, finishPrevious)
        return true
    }

    private fun handleFlow(uri: Uri, context: Context, isPendingUri: Boolean, finishPrevious: Boolean): Boolean {
        startActivity(FlowActivity.createIntent(context, uri.path!!), context, isPendingUri, finishPrevious)
        return true
    }

    private fun handleView(uri: Uri, activity: Activity?, isPendingUri: Boolean, finishPrevious: Boolean): Boolean {
        // Only the exact value "1" forces a reload; any other value or a missing parameter leaves
        // it false.
        val forceReload = "1" == uri.getQueryParameter("reload_on_show")
        val path = if (uri.query.isNullOrEmpty())
            uri.path
        else
            uri.path + "?" + uri.query
        if (activity != null) {
            // With an Activity the screen is started for a result, so that activity's
            // onActivityResult receives it under request code 11254.
            activity.startActivityForResult(
                ScreenActivity.intent(activity, path!!, forceReload),
                11254
            )
        } else {
            startActivity(ScreenActivity.intent(KryApplication.appContext, path!!, forceReload), null, isPendingUri, finishPrevious)
        }
        return true
    }

    private fun openSettings(
        context: Context,
        isPendingUri: Boolean,
        finishPrevious: Boolean
    ): Boolean {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The "package" URI with this app's package name makes the system settings page show this
        // app's details.
        val uri = Uri.fromParts("package", context.packageName, null)
        intent.data = uri
        startActivity(intent, context, isPendingUri, finishPrevious)
        return true
    }

    private fun openSecuritySettings(
        context: Context,
        isPendingUri: Boolean,
        finishPrevious: Boolean
    ): Boolean {
        val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
        startActivity(intent, context, isPendingUri, finishPrevious)
        return true
    }

    private fun handleLogout(context: Context): Boolean {
        // A dialog needs an Activity, so the application context reports the link as unhandled.
        if (context !is Activity) {
            return false
        }
        val dialog = AlertDialog.Builder(context)
            .setTitle(language.getString("logout_confirmation"))
            .setCancelable(true)
            .setPositiveButton(language.getString("logout")) { _, _ -> loginUtil.logout() }
            .setNegativeButton(language.getString("cancel"), null)
            .create()
        dialog.show()
        // AlertDialog creates its buttons only when shown, so the colour can be set only after
        // show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.resources.getColor(R.color.alert))
        return true
    }

    private fun handleEmailSupport(uri: Uri, isPendingUri: Boolean, finishPrevious: Boolean): Boolean {
        // Missing mail or subject parameters fall back to localized support defaults.
        val mail = uri.getQueryParameter("mail") ?: language.getString("support_email")
        val subject = uri.getQueryParameter("subject") ?: language.getString("support_subject")

        // Uri.encode with "@" allowed keeps the address readable while escaping other reserved
        // characters; the subject is fully encoded.
        val data = Uri.parse("mailto:${Uri.encode(mail, "@")}?subject=${Uri.encode(subject)}")
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = data
            startActivity(intent, null, isPendingUri, finishPrevious)
        } catch (e: ActivityNotFoundException) {
            RemoteLog.e("URL", "could not handle email support", e)
        }
        return true
    }

    /**
     * Launch policy: an Activity context starts the intent directly; otherwise a normal link gets
     * FLAG_ACTIVITY_NEW_TASK, plus FLAG_ACTIVITY_CLEAR_TOP when finishPrevious is set. A pending
     * link gets a back stack with MainActivity beneath it. It always returns true; launch
     * exceptions propagate to the caller.
     */
    private fun startActivity(intent: Intent, context: Context? = null, isPendingUri: Boolean, finishPrevious: Boolean): Boolean {
        if (context is Activity) {
            context.startActivity(intent)
        } else {
            if (!isPendingUri) {
                // added to the intent's own flags (a tab intent's reach the running main screen)
                with(intent) {
                    if (finishPrevious) {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    } else {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
                KryApplication.appContext.startActivity(intent)
            } else {
                // Assignment replaces any flags the intent already had, and TaskStackBuilder puts
                // MainActivity below the target, so Back returns to the main screen after a
                // deferred link.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                val mainActivityIntent = Intent(KryApplication.appContext, MainActivity::class.java)
                TaskStackBuilder.create(KryApplication.appContext)
                    .addParentStack(MainActivity::class.java)
                    .addNextIntent(mainActivityIntent)
                    .addNextIntent(intent)
                    .startActivities()
            }
        }
        return true
    }

    /**
     * Exceptions from the system launch, for example no app handling the URI, are logged and
     * turned into false.
     */
    private fun startFallbackActivity(uri: Uri, isPendingUri: Boolean, finishPrevious: Boolean): Boolean {
        return try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent, null, isPendingUri, finishPrevious)
            true
        } catch (e: Exception) {
            RemoteLog.e("URI", e.message, e)
            false
        }
    }

    private fun handleSnowplow(uri: Uri, activity: Activity?): Boolean {
        // Only "1" enables debug; any other value or a missing parameter turns it off.
        val debug: Boolean = "1" == uri.getQueryParameter("debug")

        SnowplowTracker.get().debugEnabled = debug
        Toast.makeText(KryApplication.appContext, "Snowplow debug enabled = $debug", Toast.LENGTH_LONG).apply {
            setGravity(Gravity.CENTER, 0, 0)
        }.show()

        // When opened from no Activity or from AppSchemeActivity, the home screen is launched so
        // the user does not stay on an empty entry point.
        if (activity == null || activity is AppSchemeActivity) {
            AppManager.get().launchHome()
        }
        return true
    }

    private fun handleAnalyticsDebug(uri: Uri, activity: Activity?): Boolean {
        val debugSnowplow: Boolean = "1" == uri.getQueryParameter("snowplow")
        SnowplowTracker.get().debugEnabled = debugSnowplow

        // Adjust debug can only be switched on here; a value other than "1" leaves its current
        // state alone.
        val debugAdjust: Boolean = "1" == uri.getQueryParameter("adjust")
        if (debugAdjust) {
            AdjustTracker.enableDebug()
        }

        Toast.makeText(KryApplication.appContext, "Snowplow debug enabled = $debugSnowplow. Adjust debug enabled = $debugAdjust", Toast.LENGTH_LONG).apply {
            setGravity(Gravity.CENTER, 0, 0)
        }.show()

        if (activity == null || activity is AppSchemeActivity) {
            AppManager.get().launchHome()
        }

        return true
    }

    private fun handleSSOLogin(context: Context, uri: Uri) {
        // The query parameters go to the configured SSO endpoint; a successful SSOLoginConfig
        // response opens the SSO screen, and a failure shows a retry toast and closes the calling
        // Activity.
        appConfigManager.ssoDeeplinkHttpCall.body(queryParams = uri.queryParams())
            .execute(
                null,
                SSOLoginConfig::class.java,
                {
                    AppManager.get().startSSOScreenActivity(it)
                },
                {
                    Toast.makeText(context, language.getString("try_again"), Toast.LENGTH_SHORT).show()
                    (context as? Activity)?.finish()
                })
            ?: run {
                RemoteLog.e(TAG, "SSO deeplink unwrapping endpoint not found")
                Toast.makeText(context, language.getString("try_again"), Toast.LENGTH_SHORT).show()
                (context as? Activity)?.finish()
            }
    }

    private fun handleSSORedirect(activity: Activity?, uri: Uri) {
        // The redirect needs an Activity to start SSOActivity, so without one it returns silently
        // while the caller still reports true.
        if (activity == null) {
            return
        }
        Intent(activity, SSOActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP hands the redirect URI in the sso_uri extra to an existing
            // SSOActivity instead of creating a second one.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra("sso_uri", uri)
        }.apply {
            activity?.startActivity(this)
        }
    }

    /**
     * The expiry is an epoch time in milliseconds: 1000 * 60 * 60 = 3,600,000 ms after creation.
     */
    data class PendingUriScheme(val uri: Uri, val expirationDate: Long = System.currentTimeMillis() + 1000 * 60 * 60) // Expire 1 hour after creation
}

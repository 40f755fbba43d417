/*
 * Routes app links to screens and actions through one shared URLScheme instance from get().
 * handleUrl and handleUri first decide whether the link needs a login session. If it does,
 * checkSession asks LoginUtil, and a link that fails the check is parked in pendingScheme.
 * Otherwise handleDeepLink picks a handler by the URI host and returns whether the link was
 * handled. handlePendingUri replays the parked link later and clears it, and a parked link expires
 * after an hour. The companion-object handlers start their screens through one startActivity
 * helper, which falls back to the application context with new-task flags when there is no
 * Activity.
 */
package se.caldevio.android.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Base64
import android.view.Gravity
import android.widget.Toast

import com.google.gson.Gson

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import joptsimple.internal.Strings

import se.caldevio.android.kotlin.activity.AppSchemeActivity
import se.caldevio.android.KryApplication
import se.caldevio.android.MainActivity
import se.caldevio.android.R
import se.caldevio.android.config.Config
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.bottomnavigation.BundledTab
import se.caldevio.android.kotlin.common.gson.GsonInstances
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.common.store.requestStoreReview
import se.caldevio.android.kotlin.evaluation.ui.EvaluationScreenActivity
import se.caldevio.android.kotlin.flex.FlexActivity
import se.caldevio.android.kotlin.flex.FlexBookingInterception
import se.caldevio.android.kotlin.flow.event.FlowStepPrimaryActionEvent
import se.caldevio.android.kotlin.flow.ui.FlowActivity
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.meeting.api.MeetingAPI
import se.caldevio.android.kotlin.payment.StripeRedirectActivity
import se.caldevio.android.kotlin.screen.ScreenActivity
import se.caldevio.android.kotlin.screen.SpringDetailsActivity
import se.caldevio.android.kotlin.search.ui.SearchActivity
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.util.AdjustTracker
import se.caldevio.android.kotlin.vitality.VitalityLoginManager

/**
 * The private constructor leaves the companion's instance as the only URLScheme, so pendingScheme
 * is shared by every caller of get().
 */
class URLScheme private constructor() {

    // A pending scheme expires one hour after it was saved by default
    data class PendingUriScheme(
        val uri: Uri,
        val expirationDate: Long = System.currentTimeMillis() + 60 * 60 * 1000
    )

    /**
     * These hosts skip the session check in handleUri. The match is exact, so
     * "open_security_settings" still needs a session.
     */
    private val defaultSessionLessType = listOf(
        "open_settings",
        "vitality",
        "relaunch"
    )

    /**
     * Holds one parked link. savePendingScheme fills it only while it is empty,
     * setPendingNotificationActionUrl overwrites it, and handlePendingUri clears it.
     */
    var pendingScheme: PendingUriScheme? = null

    /**
     * Java callers get overloads for the default arguments. The Boolean result is discarded, and
     * any error in the chain, such as an exception thrown by a handler, is only logged.
     */
    @JvmOverloads
    fun handleUrl(url: String, activity: Activity? = null, skipSessionCheck: Boolean = false) {
        val uri = Uri.parse(url)
        handleUri(uri = uri, activity = activity, skipSessionCheck = skipSessionCheck)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {},
                { e -> RemoteLog.e(TAG, e.message, e) }
            )
    }

    /**
     * An expired link is dropped without being handled. For example, a link saved at time T holds
     * T + 3,600,000 ms and is discarded once the clock passes that. A live link is cleared right
     * after its handling is subscribed, whatever the outcome.
     */
    fun handlePendingUri(activity: Activity?) {
        pendingScheme?.let {
            if (System.currentTimeMillis() > it.expirationDate) {
                pendingScheme = null
                return
            }
            handleUri(uri = it.uri, activity = activity)
                .subscribe({}, { e ->
                    RemoteLog.e(TAG, e.message, e)
                })

            pendingScheme = null
        }
    }

    /**
     * Replaces any parked link and starts a fresh one-hour expiry.
     */
    fun setPendingNotificationActionUrl(url: String) {
        try {
            val uri = Uri.parse(url)
            pendingScheme = PendingUriScheme(uri)
        } catch (e: Exception) {
            RemoteLog.e(TAG, e.message, e)
        }
    }

    /**
     * Emits true only when the session check passes and handleDeepLink handles the link.
     * isHierarchical is tested before getQueryParameter because Android throws on query lookups
     * for opaque URIs such as "mailto:x". For example, "…://view/a?session_needed=0" needs no
     * session, while "…://view/a" does unless skipSessionCheck is set.
     */
    @JvmOverloads
    fun handleUri(
        uri: Uri,
        activity: Activity? = null,
        skipSessionCheck: Boolean = false
    ): Single<Boolean> {
        // A session is needed unless skipped, opted out via "session_needed=0" or the host is session-less
        val sessionNeeded =
            !skipSessionCheck && uri.isHierarchical && uri.getQueryParameter("session_needed") != "0" && !defaultSessionLessType.contains(
                uri.host
            )
        // The flatMap below ignores the emitted value and uses the captured sessionNeeded.
        return Single.just(sessionNeeded)
            .flatMap {
                if (sessionNeeded) {
                    checkSession(activity, uri)
                } else {
                    Single.just(true)
                }
            }
            .flatMap {
                // A false from checkSession stops here and no handler runs; the link may already
                // be parked for later.
                if (it) {
                    val handleDeepLink = handleDeepLink(activity, uri)
                    Single.just(handleDeepLink)
                } else {
                    Single.just(false)
                }
            }
    }

    /**
     * With no stored session id this returns false at once, with no call to LoginUtil. Otherwise
     * the result of rxCheckForActiveSession decides. Both failure paths try to park the link.
     */
    private fun checkSession(activity: Activity?, url: Uri): Single<Boolean> {
        return if (!Session.hasSessionId()) {
            savePendingScheme(activity, url)
            Single.just(false)
        } else {
            LoginUtil.rxCheckForActiveSession()
                .flatMap {
                    if (it) {
                        Single.just(true)
                    } else {
                        savePendingScheme(activity, url)
                        Single.just(false)
                    }
                }
        }
    }

    /**
     * The link is parked only if nothing is parked yet and the caller is an AppSchemeActivity, so
     * the first such link wins.
     */
    private fun savePendingScheme(activity: Activity?, url: Uri) {
        if (pendingScheme == null && activity is AppSchemeActivity) {
            pendingScheme = PendingUriScheme(url)
        }
    }

    /**
     * Hosts are compared before the scheme, so any scheme whose host matches a name below goes to
     * that handler. Handlers that need a real Activity get the nullable activity. The others get
     * context, which falls back to the application context.
     */
    internal fun handleDeepLink(activity: Activity?, url: Uri): Boolean {
        val context = activity ?: KryApplication.appContext

        val host: String? = url.host

        // Logging happens before dispatch, so unknown hosts are logged too.
        logOpening(url)

        return when {
            "tab" == host -> {
                return handleTabUri(url)
            }

            "book" == host -> {
                return handleBookUri(url, context)
            }

            "cancel" == host -> {
                return handleCancel(url, context)
            }

            "view" == host -> {
                return handleView(url, activity)
            }

            "spring_details" == host -> {
                return handleSpringDetails(url, context)
            }

            "relaunch" == host -> {
                AppManager.get().relaunch()
                true
            }

            "flow" == host -> {
                return handleFlow(url, context)
            }

            "url_flow" == host -> {
                return handleUrlFlow(url, context)
            }

            "flex" == host -> {
                return handleFlex(url, context)
            }

            "call_support" == host -> {
                return handleCallSupport(url)
            }

            "email_support" == host -> {
                return handleEmailSupport(url)
            }

            "logout" == host -> {
                return handleLogout(context)
            }

            "open_settings" == host -> {
                return openSettings(context)
            }

            "open_security_settings" == host -> {
                return openSecuritySettings(context)
            }

            "stripe_redirect" == host -> {
                return startActivity(StripeRedirectActivity.createIntent(context, null, url))
            }

            "flow_step_primary_action" == host -> {
                EventBus.get().post(FlowStepPrimaryActionEvent())
                true
            }

            "inbox" == host -> {
                return openInboxMessage(url, activity)
            }

            "snowplow" == host -> {
                return handleSnowplow(url, activity)
            }

            "analytics_debug" == host -> {
                return handleAnalyticsDebug(url, activity)
            }

            "search" == host -> {
                return handleSearch(url, context)
            }

            "evaluation" == host -> {
                return handleEvaluation(url, activity)
            }

            "vitality" == host -> {
                return handleVitality(url)
            }

            "store_review" == host -> {
                // A store review needs a live Activity. Without one the link counts as not
                // handled.
                if (activity != null) {
                    requestStoreReview(activity)
                    true
                } else {
                    false
                }
            }

            // Reached only after no host matched. Any scheme other than the app's own is handed to
            // the system through ACTION_VIEW.
            KryApplication.appContext.resources.getString(R.string.app_url_scheme) != url.scheme -> {
                startFallbackActivity(url)
            }

            url.scheme!!.startsWith("http") || url.scheme!!.startsWith("https") -> {
                val intent = Intent(Intent.ACTION_VIEW, url)
                // NEW_TASK is needed because the launch comes from the application context, not
                // from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                try {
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
     * Hosts in this list are not logged here. Every other host, known or not, is logged with its
     * host and path.
     */
    private fun logOpening(url: Uri) {
        if (listOf("view", "relaunch", "book").contains(url.host)) {
            return
        }
        RemoteLog.i(TAG, "URL scheme action, host: ${url.host}, path: ${url.path}")
    }

    private fun handleVitality(url: Uri): Boolean {
        return VitalityLoginManager.handleCallback(url)
    }

    /**
     * The handlers here keep no state. Each one returns whether it handled the link.
     */
    companion object {
        private val instance = URLScheme()
        fun get(): URLScheme = instance

        const val TAG = "SCHEME"

        /**
         * Only the path picks the tab, and three paths lead to the pharmacy tab. An unknown path
         * returns false, and the intent is started from the application context.
         */
        private fun handleTabUri(url: Uri): Boolean {
            val path = url.path
            when (path) {
                "/home" -> {
                    startActivity(MainActivity.getTabIntent(BundledTab.HOME))
                    return true
                }

                "/test/shop",
                "/pharmacy",
                "/test" -> {
                    startActivity(MainActivity.getTabIntent(BundledTab.PHARMACY))
                    return true
                }

                "/inbox" -> {
                    startActivity(MainActivity.getTabIntent(BundledTab.INBOX))
                    return true
                }

                else -> return false
            }
        }

        /**
         * A FlexActivity starts only when the config says Always, carrying the link's query on the
         * configured call. In every case this returns true, so the link counts as handled even
         * when nothing opens.
         */
        private fun handleBookUri(url: Uri, context: Context): Boolean {
            val interception = Config.getFlexBookingInterception()
            if (interception is FlexBookingInterception.Always) {
                val viewParams = FlexActivity.Args(interception.flexConfigCall.appendingQuery(url.query))
                val intent = Intent(context, FlexActivity::class.java)
                val json = Gson().toJson(viewParams)
                intent.putExtra("VIEW_PARAMS", json)
                startActivity(intent)
            }
            return true
        }

        /**
         * The id is read now and captured by the dialog callback. It is needed only if the user
         * confirms. Confirming cancels the meeting and relaunches the app when the API call
         * completes.
         */
        private fun handleCancel(url: Uri, context: Context): Boolean {
            val id = url.getQueryParameter("id")
            AlertUtil.displayTwoOptionsAlert(
                context,
                Language.getString("cancel_meeting_title"),
                Language.getString("cancel_meeting_text"),
                { cancel ->
                    if (cancel) {
                        MeetingAPI.cancelMeeting(id!!) { AppManager.get().relaunch() }
                    }
                    Unit
                }
            )
            return true
        }

        /**
         * With presentation_mode=push, and when the context is already a FlowActivity, the path is
         * pushed onto that flow. Otherwise a new FlowActivity is started for the path.
         */
        private fun handleUrlFlow(url: Uri, context: Context): Boolean {
            val presentFlowMode = url.getQueryParameter("presentation_mode")
            if ("push" == presentFlowMode && context is FlowActivity) {
                val path = url.path!!
                context.pushFlowUrl(path)
            } else {
                val path = url.path!!
                val intent = FlowActivity.createUrlIntent(context, path)
                startActivity(intent, context)
            }
            return true
        }

        /**
         * The "call" parameter holds a FlexHttpCall as Base64-encoded JSON. It is decoded as
         * UTF-8, parsed with the flex Gson instance, then re-serialized as FlexActivity.Args into
         * the VIEW_PARAMS extra. Bad Base64 makes Base64.decode throw IllegalArgumentException,
         * which reaches the error log of handleUrl or handlePendingUri. A missing parameter
         * returns false.
         */
        private fun handleFlex(url: Uri, context: Context): Boolean {
            url.getQueryParameter("call")?.let {
                val callDecoded =
                    String(Base64.decode(it, Base64.DEFAULT), charset = Charsets.UTF_8)
                val httpCall = GsonInstances.flex.fromJson(callDecoded, FlexHttpCall::class.java)
                val viewParams = FlexActivity.Args(httpCall)
                val intent = Intent(context, FlexActivity::class.java)
                val json = Gson().toJson(viewParams)
                intent.putExtra("VIEW_PARAMS", json)
                startActivity(intent)
                return true
            }

            return false
        }

        private fun handleFlow(url: Uri, context: Context): Boolean {
            val path = url.path!!
            val intent = FlowActivity.createIntent(context, path)
            startActivity(intent, context)
            return true
        }

        /**
         * The screen path is the link's path plus its query. For example,
         * "…://view/profile?reload_on_show=1" gives the path "/profile?reload_on_show=1" with
         * reload set to true. With an Activity the screen is opened for a result. Without one it
         * is started from the application context.
         */
        private fun handleView(url: Uri, activity: Activity?): Boolean {
            val reload = "1" == url.getQueryParameter("reload_on_show")
            var path = url.path
            if (!Strings.isNullOrEmpty(url.query)) {
                path = path + "?" + url.query!!
            }
            if (activity != null) {
                activity.startActivityForResult(
                    ScreenActivity.intent(
                        activity,
                        path!!,
                        reload
                    ),
                    11254
                )
            } else {
                val context = KryApplication.appContext
                val screenIntent = ScreenActivity.intent(context, path!!, reload)
                startActivity(screenIntent)
            }
            return true
        }

        /**
         * Only the path reaches SearchActivity; the query is dropped.
         */
        private fun handleSearch(url: Uri, context: Context): Boolean {
            val path = url.path!!
            val params = SearchActivity.Args(path, null, null)
            val intent = Intent(context, SearchActivity::class.java)
            val json = Gson().toJson(params)
            intent.putExtra("VIEW_PARAMS", json)
            startActivity(intent, context)
            return true
        }

        /**
         * Runs only with an Activity and the screen launch type; every other case returns false.
         * The configured evaluation URL is joined with the link's query, and reload and path are
         * read from the combined URI. With no query, "?" plus an empty string leaves uri.query
         * empty, so nothing is appended to the path.
         */
        private fun handleEvaluation(url: Uri, activity: Activity?): Boolean {
            if (activity != null) {
                val launchType = Config.getPostMeetingLaunchType()
                launchType?.let {
                    return when (it) {
                        Config.PostMeetingLaunchType.screen -> {
                            val uri = Uri.parse(Config.getEvaluationScreenUrl() + "?" + (url.query ?: ""))
                            val reload = "1" == uri.getQueryParameter("reload_on_show")
                            var path = uri.path
                            if (!Strings.isNullOrEmpty(uri.query)) {
                                path = path + "?" + uri.query
                            }
                            path?.let {
                                activity.startActivity(
                                    EvaluationScreenActivity.intent(
                                        KryApplication.appContext,
                                        it,
                                        reload
                                    )
                                )
                                true
                            } ?: run {
                                false
                            }
                        }

                        else -> false
                    }
                }
            }
            return false
        }

        /**
         * Opens the system details page for this app's own package.
         */
        private fun openSettings(context: Context): Boolean {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)

            startActivity(intent, context)
            return true
        }

        private fun openSecuritySettings(context: Context): Boolean {
            val intent = Intent(Settings.ACTION_SECURITY_SETTINGS)
            startActivity(intent, context)
            return true
        }

        /**
         * Needs a "message" parameter; without one it returns false.
         */
        private fun openInboxMessage(url: Uri, context: Activity?): Boolean {
            val messageUUID = url.getQueryParameter("message")
            messageUUID?.let {
                val intent = MainActivity.getInboxMessageIntent(messageUUID)
                startActivity(intent, context)
                return true
            }

            return false
        }

        /**
         * Showing a dialog needs an Activity. When handleDeepLink falls back to the application
         * context, this returns false.
         */
        private fun handleLogout(context: Context): Boolean {
            if (context !is Activity) {
                return false
            }
            val builder = AlertDialog.Builder(context).setTitle(Language.getString("logout_confirmation"))
                .setCancelable(true)
                .setPositiveButton(Language.getString("logout")) { _: DialogInterface?, _: Int ->
                    LoginUtil.logout(context)
                }.setNegativeButton(Language.getString("cancel"), null)

            val dialog = builder.create()
            dialog.show()
            // AlertDialog creates its buttons during show(), so the positive (logout) button can
            // get the alert color only after that call.
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val color = context.resources.getColor(R.color.alert)
            negativeButton.setTextColor(color)
            return true
        }

        /**
         * Builds the mailto address from "mail" and "subject", with Language defaults for each.
         * For example, subject=Help and no mail gives "mailto:" + support_email + "?subject=Help".
         * It returns true even when no mail app exists and the error is only logged.
         */
        private fun handleEmailSupport(url: Uri): Boolean {
            val id = url.getQueryParameter("mail")
            val subject = url.getQueryParameter("subject")
            val dialUri = Uri.parse(
                "mailto:" +
                        (id ?: Language.getString("support_email")) +
                        "?subject=" +
                        (subject ?: Language.getString("support_subject"))
            )
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = dialUri
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                RemoteLog.e("URL", "could not handle email support", e)
            }
            return true
        }

        /**
         * The phone value, from the link or from the config's support_phone, is parsed directly as
         * the dial URI.
         */
        private fun handleCallSupport(url: Uri): Boolean {
            val phone = url.getQueryParameter("phone") ?: Config.getAppConfig()
                .optString("support_phone", null)
            val dialUri = Uri.parse(phone)
            val intent = Intent(Intent.ACTION_DIAL, dialUri)
            startActivity(intent)
            return true
        }

        /**
         * An Activity context launches in its own task. Otherwise the application context is used,
         * and that needs NEW_TASK. Assigning the flags replaces any already on the intent. The
         * result is always true, and launch exceptions propagate to the caller.
         */
        private fun startActivity(intent: Intent, context: Context? = null): Boolean {
            if (context is Activity) {
                context.startActivity(intent)
            } else {
                val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.flags = flags
                KryApplication.appContext.startActivity(intent)
            }
            return true
        }

        /**
         * Returns false when the system cannot open the URI, for example when no app handles its
         * scheme.
         */
        private fun startFallbackActivity(url: Uri): Boolean {
            return try {
                val intent = Intent(Intent.ACTION_VIEW, url)
                startActivity(intent)
                true
            } catch (e: Exception) {
                RemoteLog.e("URI", e.message, e)
                false
            }
        }

        /**
         * debug=1 turns Snowplow debug on, and any other value or no value turns it off. When
         * there is no Activity, or it is the AppSchemeActivity, the home screen is launched.
         */
        private fun handleSnowplow(url: Uri, activity: Activity?): Boolean {
            val enable = "1" == url.getQueryParameter("debug")
            SnowplowTracker.get().debugEnabled = enable
            val toast = Toast.makeText(KryApplication.appContext, "Snowplow debug enabled = $enable", Toast.LENGTH_LONG)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
            if (activity == null || activity is AppSchemeActivity) {
                AppManager.get().launchHome()
            }
            return true
        }

        /**
         * Snowplow debug is set both ways, but Adjust debug can only be turned on here, never off.
         */
        private fun handleAnalyticsDebug(url: Uri, activity: Activity?): Boolean {
            val snowplow = "1" == url.getQueryParameter("snowplow")
            SnowplowTracker.get().debugEnabled = snowplow

            val adjust = "1" == url.getQueryParameter("adjust")
            if (adjust) {
                AdjustTracker.enableDebug()
            }

            val toast = Toast.makeText(
                KryApplication.appContext,
                "Snowplow debug enabled = $snowplow. Adjust debug enabled = $adjust",
                Toast.LENGTH_LONG
            )
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()

            if (activity == null || activity is AppSchemeActivity) {
                AppManager.get().launchHome()
            }

            return true
        }

        /**
         * Joins path and query as handleView does, and returns the helper's result.
         */
        private fun handleSpringDetails(url: Uri, context: Context): Boolean {
            var path = url.path
            if (!Strings.isNullOrEmpty(url.query)) {
                path = path + "?" + url.query!!
            }
            return startActivity(SpringDetailsActivity.intent(context, path!!), context)
        }
    }
}

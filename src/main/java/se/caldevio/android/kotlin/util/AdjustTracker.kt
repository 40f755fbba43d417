package se.caldevio.android.kotlin.util

import android.content.Context
import android.net.Uri
import androidx.annotation.StringRes
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.kotlin.storage.SharedPrefs

/**
 * Attribution tracking with Adjust. The app config decides whether it tracks, or holds its events
 * offline (see LaunchController); the debug switch (the `analytics_debug` link) sends to Adjust's
 * sandbox with full logging from the next start on.
 */
object AdjustTracker : KoinComponent {

    /**
     * The app's own events, by their Adjust event token.
     */
    enum class Event(@StringRes val token: Int) {
        LOGIN(R.string.adjust_event_login),
        REGISTRATION(R.string.adjust_event_registration)
    }

    private const val DEBUG_ENABLED = "adjust_debug_enabled"

    val context: Context by inject()

    private val storage by lazy { SharedPrefs("adjust", Context.MODE_PRIVATE) }

    fun initialize() {
        val debug = storage.prefs.getBoolean(DEBUG_ENABLED, false)
        val environment = if (debug) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION
        val config = AdjustConfig(context, context.getString(R.string.adjust_app_token), environment)
        config.setLogLevel(if (debug) LogLevel.VERBOSE else LogLevel.WARN)
        Adjust.onCreate(config)
    }

    fun enableDebug() {
        storage.prefs.edit().putBoolean(DEBUG_ENABLED, true).apply()
    }

    fun trackEvent(event: Event) {
        trackEvent(AdjustEvent(context.getString(event.token)))
    }

    fun trackEvent(event: AdjustEvent) {
        Adjust.trackEvent(event)
    }

    fun setPushToken(token: String) {
        Adjust.setPushToken(token, context)
    }

    /**
     * Lets Adjust attribute the opening of a deep link.
     */
    fun processDeeplink(uri: Uri) {
        Adjust.appWillOpenUrl(uri, context)
    }

    fun enableTracking() = Adjust.setEnabled(true)

    fun disableTracking() = Adjust.setEnabled(false)

    fun enableOfflineMode() = Adjust.setOfflineMode(true)

    fun disableOfflineMode() = Adjust.setOfflineMode(false)
}

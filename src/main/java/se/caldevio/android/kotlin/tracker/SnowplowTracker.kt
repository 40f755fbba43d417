/*
 * Wraps a Snowplow tracker controller in a lazily created singleton reached through get(), which
 * first rechecks whether debug mode may stay on. Switching debugEnabled rebuilds the controller
 * against the debug or production collector, and turning debug on stores a timestamp in
 * DefaultStorage. An hour after that timestamp, debug stays on only if the app config has a
 * non-empty server subdomain. The enabled flag pauses or resumes the controller, and both track
 * overloads do nothing while it is false.
 */
package se.caldevio.android.kotlin.tracker

import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.event.Event
import com.snowplowanalytics.snowplow.network.HttpMethod
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.BuildConfig
import se.caldevio.android.KryApplication
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.storage.DefaultStorage
import se.caldevio.android.kotlin.util.UserUtil
import java.util.Calendar

/**
 * One point of entry for tracking in the app.
 *
 * This is a wrapper for Snowplow.
 */
class SnowplowTracker : KoinComponent {

    private val appConfigManager: AppConfigManager by inject()
    private val defaultStorage: DefaultStorage by inject()

    /**
     * The setter rebuilds the controller only on a real change, so assigning the same value keeps
     * the current controller and the stored timestamp.
     */
    var debugEnabled = false
        set(value) {
            if (field != value) {
                updateTrackerEmitter(value)
            }
            field = value
        }

    var enabled = false
        set(value) {
            // This goes through get(), which runs checkDebugAllowed first and may replace
            // trackerController before it is paused or resumed.
            if (value) get().trackerController.resume() else get().trackerController.pause()
            field = value
        }

    private var trackerController = createTrackerController(PRODUCTION_ENDPOINT)

    private fun updateTrackerEmitter(debug: Boolean) {
        if (debug) {
            trackerController = createTrackerController(DEBUG_ENDPOINT)
            defaultStorage.setTimestamp()
        } else {
            trackerController = createTrackerController(PRODUCTION_ENDPOINT)
        }
    }

    /**
     * Track the given [event].
     */
    fun track(event: StructuredEvent) {
        if (!enabled) {
            return
        }

        // The user id is filled in lazily, so after reset or a controller rebuild the next tracked
        // event sets it again.
        if (trackerController.subject.userId == null) {
            trackerController.subject.userId = UserUtil.getKryId()
        }
        val snowPlowTrackerEvent = SnowplowTrackerEvent().value(event)
        trackerController.track(snowPlowTrackerEvent as Event)
    }

    /**
     * Track the custom structured [event].
     */
    fun track(event: CustomStructuredEvent) {
        if (!enabled) {
            return
        }
        // A missing label becomes an empty string, while property and value pass through as they
        // are, including null.
        track(BackendGenerated(event.category, event.action, event.label ?: "", event.property, event.value))
    }

    /**
     * Clears the tracked user id.
     */
    fun reset() {
        trackerController.subject.userId = null
    }

    // Debug tracking is re-evaluated one hour after it was switched on.
    private fun checkDebugAllowed() {
        if (debugEnabled) {
            val defaultTimestamp = defaultStorage.getTimestamp()
            val now = Calendar.getInstance().timeInMillis
            // This is the elapsed milliseconds minus one hour (3,600,000 ms), so it turns positive
            // only once more than an hour has passed since the timestamp.
            if (now - defaultTimestamp - 1 * 60 * 60 * 1000 > 0) {
                debugEnabled = appConfigManager.serverSubDomain.isNotEmpty()
            }
        }
    }

    companion object {
        private const val NAMESPACE = "patient-app"
        private const val DEBUG_ENDPOINT = "analytics.example"
        private const val PRODUCTION_ENDPOINT = "snowplowcollector.example"

        private val instance by lazy {
            SnowplowTracker()
        }

        fun get(): SnowplowTracker {
            instance.checkDebugAllowed()
            return instance
        }

        private fun createTrackerController(endpoint: String): TrackerController {
            val collectorConfig = NetworkConfiguration(endpoint, HttpMethod.GET)
            // The app id drops everything from ".debug" onward, so debug and release builds report
            // the same id.
            val trackerConfig = TrackerConfiguration(BuildConfig.APPLICATION_ID.substringBefore(".debug"))
                    .sessionContext(true)
                    .applicationContext(true)
                    .platformContext(true)
                    .lifecycleAutotracking(true)
                    .base64encoding(true)
            return Snowplow.createTracker(
                KryApplication.appContext,
                NAMESPACE,
                collectorConfig,
                trackerConfig
            )
        }
    }
}

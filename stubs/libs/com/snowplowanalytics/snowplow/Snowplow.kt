// Stand-in for Snowplow's Android tracker 2.x+ (com.snowplowanalytics:snowplow-android-tracker, its
// `Snowplow.createTracker` configuration API), which is not served here: only 1.x is, with another API.
// Only the members the app calls. A tracker sends each event to the collector it was configured with,
// as Snowplow's plain GET request (`/i?e=se&se_ca=...&se_ac=...&aid=...&uid=...`), on a background
// thread with the app's own OkHttp client, so that the server setting (`caldevio.server`) applies to it.
package com.snowplowanalytics.snowplow

import android.content.Context
import com.snowplowanalytics.snowplow.configuration.Configuration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController

object Snowplow {

    private val trackers = HashMap<String, TrackerController>()

    /**
     * Creates the tracker of [namespace], sending to the collector of [network]. A tracker created
     * before with the same namespace is replaced.
     */
    @JvmStatic
    fun createTracker(
        context: Context,
        namespace: String,
        network: NetworkConfiguration,
        vararg configurations: Configuration
    ): TrackerController {
        val trackerConfig = configurations.filterIsInstance<TrackerConfiguration>().firstOrNull()
            ?: TrackerConfiguration(context.packageName)
        val controller = TrackerController(context, namespace, network, trackerConfig)
        synchronized(trackers) { trackers.put(namespace, controller) }?.stop()
        return controller
    }
}

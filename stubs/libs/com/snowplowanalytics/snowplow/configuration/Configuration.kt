// Stand-in for the configuration classes of Snowplow's Android tracker 2.x+ (not served here): see
// com/snowplowanalytics/snowplow/Snowplow.kt.
package com.snowplowanalytics.snowplow.configuration

import com.snowplowanalytics.snowplow.network.HttpMethod

/**
 * A part of a tracker's configuration, given to `Snowplow.createTracker`.
 */
interface Configuration

/**
 * Where the tracker sends its events: the collector at [endpoint] (HTTPS unless the endpoint names
 * its scheme), with [method].
 */
class NetworkConfiguration(val endpoint: String, val method: HttpMethod) : Configuration

/**
 * The tracker's options: the app id sent with every event, and which entities and events the tracker
 * adds on its own.
 */
class TrackerConfiguration(val appId: String) : Configuration {

    var sessionContext = true
        private set
    var applicationContext = true
        private set
    var platformContext = true
        private set
    var lifecycleAutotracking = false
        private set
    var base64encoding = true
        private set

    /** Adds the client session entity to every event. */
    fun sessionContext(enabled: Boolean): TrackerConfiguration = apply { sessionContext = enabled }

    /** Adds the application entity (version and build) to every event. */
    fun applicationContext(enabled: Boolean): TrackerConfiguration = apply { applicationContext = enabled }

    /** Adds the mobile entity (OS and device) to every event. */
    fun platformContext(enabled: Boolean): TrackerConfiguration = apply { platformContext = enabled }

    /** Tracks the app coming to the foreground and going to the background, and adds the lifecycle entity. */
    fun lifecycleAutotracking(enabled: Boolean): TrackerConfiguration = apply { lifecycleAutotracking = enabled }

    /** Sends entities and self-describing events Base64-encoded (`cx`, `ue_px`) instead of as plain JSON. */
    fun base64encoding(enabled: Boolean): TrackerConfiguration = apply { base64encoding = enabled }
}

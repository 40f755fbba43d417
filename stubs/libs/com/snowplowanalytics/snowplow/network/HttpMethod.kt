// Stand-in for com.snowplowanalytics.snowplow.network.HttpMethod of Snowplow's Android tracker 2.x+
// (not served here): see com/snowplowanalytics/snowplow/Snowplow.kt.
package com.snowplowanalytics.snowplow.network

/**
 * The HTTP method the tracker sends events with.
 */
enum class HttpMethod {
    GET
}

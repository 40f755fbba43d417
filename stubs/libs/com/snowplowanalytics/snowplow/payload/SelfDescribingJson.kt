// Stand-in for com.snowplowanalytics.snowplow.payload.SelfDescribingJson of Snowplow's Android tracker
// 2.x+ (not served here): see com/snowplowanalytics/snowplow/Snowplow.kt.
package com.snowplowanalytics.snowplow.payload

import org.json.JSONObject

/**
 * JSON [data] described by the Iglu [schema] it follows.
 */
class SelfDescribingJson(val schema: String, val data: Map<String, Any?>) {

    fun toJson(): JSONObject = JSONObject().put("schema", schema).put("data", JSONObject(data))

    override fun toString(): String = toJson().toString()
}

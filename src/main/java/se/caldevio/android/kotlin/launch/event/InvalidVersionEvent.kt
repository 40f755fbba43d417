/*
 * An event that holds an error JSONObject as given, with no parsing or checks.
 */
package se.caldevio.android.kotlin.launch.event

import org.json.JSONObject

class InvalidVersionEvent(val error: JSONObject)

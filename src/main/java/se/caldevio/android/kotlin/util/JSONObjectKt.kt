/*
 * Extension helpers read typed fields from org.json and Gson objects, returning null instead of
 * throwing when a field is missing, null or of the wrong kind. The two object models convert into
 * each other by serializing to text and parsing it again. The Gson readers that catch exceptions
 * log them through RemoteLog.
 */
@file:JvmName("JSONObjectKt")

package se.caldevio.android.kotlin.util

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import se.caldevio.android.kotlin.common.log.RemoteLog

// ---------------------------------------------------------------------------
// org.json helpers
// ---------------------------------------------------------------------------

fun JSONObject.string(name: String?): String? {
    val optString = this.optString(name, null)
    // optString renders a JSON null as the text "null", so this maps both JSON null and a literal
    // "null" string to null; a missing key already yields the null fallback.
    return if ("null" == optString) {
        null
    } else optString
}

@Throws(JSONException::class)
fun JSONObject.array(name: String): List<String>? {
    // Returns null when the key is absent or holds something other than an array.
    val jsonArray: JSONArray = this.optJSONArray(name) ?: return null

    return MeetingUtil.asStringList(jsonArray)
}

/**
 * Fractional numbers are truncated toward zero, e.g. 3.9 gives 3, and numeric strings such as "5"
 * give null rather than being parsed.
 */
fun JSONObject.int_(name: String): Int? = when (val value = this.opt(name)) {
    is Int -> value // Fast path
    is Long -> value.toInt()
    is Double -> value.toInt()
    is Float -> value.toInt()
    else -> null // Covers null, strings, etc.
}

/**
 * Whole numbers widen to Double, e.g. 5 gives 5.0, while strings give null.
 */
fun JSONObject.double_(name: String): Double? = when (val value = this.opt(name)) {
    is Int -> value.toDouble()
    is Long -> value.toDouble()
    is Double -> value // Fast path
    is Float -> value.toDouble()
    else -> null // Covers null, strings, etc.
}

// ---------------------------------------------------------------------------
// GSON helpers
// ---------------------------------------------------------------------------

val JSONObject.toGson: JsonObject get() = JsonParser.parseString(this.toString()).asJsonObject

/**
 * Works by a round trip through text, so the result is a separate object from the receiver.
 */
val JsonObject.toJsonOrg: JSONObject get() = JSONObject(this.toString())

/**
 * Every non-null value as its text, e.g. 5 gives "5"; keys holding JSON null are left out.
 */
fun JSONObject.toStringMap(): Map<String, String> =
    keys().asSequence().filterNot { isNull(it) }.associateWith { optString(it) }

/**
 * A non-object element makes asJsonObject throw; that is logged as an error and null is returned.
 */
fun JsonElement.obj(): JsonObject? = try {
    this.asJsonObject
} catch (e: Exception) {
    RemoteLog.e("GSON","Not a valid JsonObject",e)
    null
}

/**
 * A missing key makes this[name] null, so the call throws, a warning is logged and null is
 * returned.
 */
fun JsonObject.getObj(name: String): JsonObject? = try {
    this[name].asJsonObject
} catch (e:Exception){
    RemoteLog.w("GSON","Not a valid JsonObject for $name" , e)
    null
}

/**
 * Missing keys and JSON null return null without logging. Primitives come back as text, e.g. 5
 * gives "5", while objects or arrays throw and are logged.
 */
fun JsonObject.string(name: String): String? = try {
    val element = this[name]
    if (element != null) {
        if (element.isJsonNull) null else element.asString
    } else {
        null
    }
} catch (e: Exception) {
    RemoteLog.w("GSON", "Not a valid String for $name", e)
    null
}

/**
 * Missing keys and JSON null return null without logging; a value that cannot be read as an Int
 * throws and is logged.
 */
fun JsonObject.int_(name: String): Int? = try {
    val element = this[name]
    if (element != null) {
        if (element.isJsonNull) null else element.asInt
    } else {
        null
    }
} catch (e: Exception) {
    RemoteLog.w("GSON", "Not a valid Int for $name", e)
    null
}

/**
 * Unlike the other Gson readers, this catches nothing: an object or array under name throws, and a
 * non-boolean string such as "yes" reads as false.
 */
fun JsonObject.boolWithDefault(name: String, defaultValue: Boolean): Boolean {
    val element = this[name]
    return if (element != null && !element.isJsonNull) element.asBoolean else defaultValue
}

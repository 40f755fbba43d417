/*
 * A Gson deserializer that reads a JSON number of epoch milliseconds into a Joda DateTime in the
 * default time zone.
 */
package se.caldevio.android.kotlin.common.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement

import java.lang.reflect.Type

import org.joda.time.DateTime

class DateTimeDeserializer : JsonDeserializer<DateTime> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DateTime?
    {
        json?.let {
            // A non-numeric value throws here; for example, 0 gives the epoch instant.
            val millis = json.asLong
            return DateTime(millis)
        }

        return null
    }
}

package se.caldevio.android.kotlin.flex

import com.google.gson.JsonParseException

import se.caldevio.android.kotlin.common.gson.GsonInstances
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.utils.RuntimeTypeAdapterFactory

/**
 * Whether the app's booking links open a flex graph: Never, or Always from [Always.flexConfigCall].
 * The config sends it as JSON with a "type" of "never" or "always".
 */
sealed class FlexBookingInterception {
    object Never : FlexBookingInterception() {
        override fun toString() = "Never"
    }

    data class Always(val flexConfigCall: FlexHttpCall) : FlexBookingInterception()

    companion object {
        private const val TAG = "FlexBookingInterception"

        fun gsonFactory(): RuntimeTypeAdapterFactory<FlexBookingInterception> =
            RuntimeTypeAdapterFactory.of(FlexBookingInterception::class.java, "type")
                .registerSubtype(Never::class.java, "never")
                .registerSubtype(Always::class.java, "always")

        /**
         * Parses the config's JSON; nothing, or JSON that doesn't parse, means Never.
         */
        fun get(json: String?): FlexBookingInterception {
            if (json.isNullOrBlank()) {
                return Never
            }
            return try {
                when (val interception = GsonInstances.flex.fromJson(json, FlexBookingInterception::class.java)) {
                    is Always -> interception
                    else -> Never
                }
            } catch (e: JsonParseException) {
                RemoteLog.w(TAG, "Unreadable flex_booking_interception: ${e.message}")
                Never
            } catch (e: IllegalStateException) {
                RemoteLog.w(TAG, "Unreadable flex_booking_interception: ${e.message}")
                Never
            }
        }
    }
}

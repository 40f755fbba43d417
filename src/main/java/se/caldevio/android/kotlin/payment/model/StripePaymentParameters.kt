/*
 * Decodes a Base64 string as UTF-8 JSON and maps it onto these payment parameters with Gson. The
 * snake_case naming policy maps keys such as centesimal_value and publishable_key onto the
 * camelCase properties.
 */
package se.caldevio.android.kotlin.payment.model

import android.util.Base64
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import se.caldevio.android.kotlin.common.log.RemoteLog

data class StripePaymentParameters(
    val defaultSource: DefaultSource?,
    val centesimalValue: Int,
    val currency: String,
    val publishableKey: String,
    val relayPayload: JsonObject,
    val adjustPurchase: AdjustPurchaseParameters
) {
    companion object {
        fun fromBase64(base64: String?): StripePaymentParameters? {
            if (base64 == null) return null
            val data: ByteArray = Base64.decode(base64, Base64.DEFAULT)
            val text = String(data, Charsets.UTF_8)

            val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
            // If Gson throws while parsing, the message is logged remotely and null is returned,
            // the same result as a null input.
            return try {
                gson.fromJson(text, StripePaymentParameters::class.java)
            } catch (e: Exception) {
                RemoteLog.e("Gson", e.message)
                null
            }
        }
    }
}

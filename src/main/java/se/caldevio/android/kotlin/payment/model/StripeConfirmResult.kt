/*
 * Holds only the intent status, which Gson fills from the intent_status JSON key.
 */
package se.caldevio.android.kotlin.payment.model

import com.google.gson.annotations.SerializedName

data class StripeConfirmResult (
    @SerializedName("intent_status") val intentStatus: String
)

/*
 * Holds four strings that Gson fills from snake_case JSON keys, and makes them Parcelable so they
 * can be passed in an Intent or Bundle.
 */
package se.caldevio.android.kotlin.payment.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StripeAttemptResult (
    @SerializedName("payment_intent_id") val paymentIntentId: String,
    @SerializedName("intent_status") val intentStatus: String,
    @SerializedName("client_secret") val clientSecret: String,
    @SerializedName("confirm_required_action_url") val confirmRequiredActionUrl: String,
) : Parcelable {
    /**
     * Writes the fields in a fixed order, which createFromParcel must read back in the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(paymentIntentId)
        dest.writeString(intentStatus)
        dest.writeString(clientSecret)
        dest.writeString(confirmRequiredActionUrl)
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<StripeAttemptResult> {
        override fun createFromParcel(parcel: Parcel): StripeAttemptResult {
            // Each `!!` throws if a string was written as null.
            return StripeAttemptResult(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<StripeAttemptResult?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StripeAttemptResult> = Creator()
    }
}

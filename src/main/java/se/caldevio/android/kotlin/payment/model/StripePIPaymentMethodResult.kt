package se.caldevio.android.kotlin.payment.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The payment method the add-card screen created and whether the customer asked to keep the card;
 * it travels back under the "paymentMethod" extra.
 */
data class StripePIPaymentMethodResult(
    val paymentMethodId: String,
    val saveCard: Boolean
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(paymentMethodId)
        dest.writeInt(if (saveCard) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StripePIPaymentMethodResult> =
            object : Parcelable.Creator<StripePIPaymentMethodResult> {
                override fun createFromParcel(parcel: Parcel): StripePIPaymentMethodResult =
                    StripePIPaymentMethodResult(parcel.readString()!!, parcel.readInt() == 1)

                override fun newArray(size: Int): Array<StripePIPaymentMethodResult?> = arrayOfNulls(size)
            }
    }
}

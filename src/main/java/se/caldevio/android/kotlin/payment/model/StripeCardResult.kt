package se.caldevio.android.kotlin.payment.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The card the add-card screen created: its Stripe source and whether the customer asked to keep
 * it. Parcelable so it can travel back in the result Intent.
 */
data class StripeCardResult(
    val sourceId: String,
    val saveCard: Boolean
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(sourceId)
        dest.writeInt(if (saveCard) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StripeCardResult> = object : Parcelable.Creator<StripeCardResult> {
            override fun createFromParcel(parcel: Parcel): StripeCardResult =
                StripeCardResult(parcel.readString()!!, parcel.readInt() == 1)

            override fun newArray(size: Int): Array<StripeCardResult?> = arrayOfNulls(size)
        }
    }
}

package se.caldevio.android.kotlin.userdetails.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * How a select field shows one of its options (the option at the same index of selector_option):
 * a title and an optional subtitle. {title, subtitle?}; a missing title shows as empty.
 */
class DisplayOption(val title: String, val subtitle: String?) : Parcelable {

    constructor(json: JSONObject) : this(
        json.optString("title", ""),
        if (json.isNull("subtitle")) null else json.optString("subtitle")
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(subtitle)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DisplayOption> {
            override fun createFromParcel(source: Parcel) = DisplayOption(source.readString()!!, source.readString())
            override fun newArray(size: Int): Array<DisplayOption?> = arrayOfNulls(size)
        }
    }
}

package se.caldevio.android.kotlin.util

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

/**
 * What a text field accepts, as a regular expression the whole input must match: {regex}.
 */
class TextPattern(val regex: String) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(regex)
    }

    companion object {
        /**
         * Null without a pattern object or without its regex.
         */
        fun from(json: JSONObject?): TextPattern? {
            val regex = json?.string("regex") ?: return null
            return TextPattern(regex)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<TextPattern> {
            override fun createFromParcel(source: Parcel) = TextPattern(source.readString()!!)
            override fun newArray(size: Int): Array<TextPattern?> = arrayOfNulls(size)
        }
    }
}

package se.caldevio.android.kotlin.flow.steps.datasearch

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import se.caldevio.android.kotlin.util.string

/**
 * One row of a data search: its id (what is sent when it is picked; "" is the skip button), and
 * the title and subtitle it shows.
 */
class DataSearchItem(val id: String, val title: String? = null, val subtitle: String? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(subtitle)
    }

    companion object {

        /**
         * A search result {items: [{id, title?, subtitle?}]}; items without an id are left out.
         * Null when there is no result or it has no items array.
         */
        fun fromResult(json: JSONObject?): List<DataSearchItem>? {
            val items = json?.optJSONArray("items") ?: return null
            return (0 until items.length())
                .mapNotNull { items.optJSONObject(it) }
                .mapNotNull { item ->
                    item.string("id")?.let { DataSearchItem(it, item.string("title"), item.string("subtitle")) }
                }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<DataSearchItem> {
            override fun createFromParcel(source: Parcel) =
                DataSearchItem(source.readString()!!, source.readString(), source.readString())

            override fun newArray(size: Int): Array<DataSearchItem?> = arrayOfNulls(size)
        }
    }
}

/*
 * Carries the data-search step settings through Android's Parcel by hand. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order, since a Parcel is read
 * back strictly in the order it was written. Each nullable list or object is preceded by an int
 * flag: 1 means the payload follows and 0 means nothing follows. Adding, removing or reordering a
 * field therefore needs the same change on both sides.
 */
package se.caldevio.android.kotlin.flow.steps.datasearch

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

class DataSearchContentParcel(
    val resource: String,
    val searchPlaceholderText: String,
    val emptySearchText: String,
    val skipButtonText: String,
    val skipButtonVisible: Boolean,
    val searchBoxVisible: Boolean,
    val minimumSearchCharacters: Int,
    val maximumSearchCharacters: Int,
    val regex: String?,
    val initialResult: List<DataSearchItem>?,
    val skipButtonTracker: CustomStructuredEvent?,
    val itemsTracker: CustomStructuredEvent?
) :
    Parcelable {

    /**
     * The write order here defines the wire layout that createFromParcel reads back field by
     * field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resource)
        parcel.writeString(searchPlaceholderText)
        parcel.writeString(emptySearchText)
        parcel.writeString(skipButtonText)
        // Booleans travel as ints, and the reader treats any non-zero value as true.
        parcel.writeInt(if (skipButtonVisible) 1 else 0)
        parcel.writeInt(if (searchBoxVisible) 1 else 0)
        parcel.writeInt(minimumSearchCharacters)
        parcel.writeInt(maximumSearchCharacters)
        parcel.writeString(regex)
        // Presence flag, then the item count, then each item in list order; for example, two items
        // write 1, 2, item, item.
        if (initialResult != null) {
            parcel.writeInt(1)
            parcel.writeInt(initialResult.size)
            for (item in initialResult) {
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // Each tracker gets its own presence flag, so either one can be absent on its own.
        if (skipButtonTracker != null) {
            parcel.writeInt(1)
            skipButtonTracker.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        if (itemsTracker != null) {
            parcel.writeInt(1)
            itemsTracker.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<DataSearchContentParcel> {
            override fun createFromParcel(parcel: Parcel): DataSearchContentParcel {
                return DataSearchContentParcel(
                    resource = parcel.readString()!!,
                    searchPlaceholderText = parcel.readString()!!,
                    emptySearchText = parcel.readString()!!,
                    skipButtonText = parcel.readString()!!,
                    skipButtonVisible = parcel.readInt() != 0,
                    searchBoxVisible = parcel.readInt() != 0,
                    minimumSearchCharacters = parcel.readInt(),
                    maximumSearchCharacters = parcel.readInt(),
                    regex = parcel.readString(),
                    initialResult = if (parcel.readInt() != 0) {
                        // The count read here is the one written after the presence flag, and it
                        // also sets the list's initial capacity.
                        val n = parcel.readInt()
                        val list = ArrayList<DataSearchItem>(n)
                        // `n downTo 1` is only a counter that runs the body n times, so with n = 3
                        // three items are read in their written order; with n = 0 the list is
                        // empty but not null.
                        for (i in n downTo 1) {
                            list += DataSearchItem.CREATOR.createFromParcel(parcel)
                        }
                        list
                    } else {
                        null
                    },
                    skipButtonTracker = if (parcel.readInt() != 0) {
                        // Tracker objects are rebuilt through the parcelize-generated creator,
                        // matching the writeToParcel call used for them on the write side.
                        parcelableCreator<CustomStructuredEvent>().createFromParcel(parcel)
                    } else {
                        null
                    },
                    itemsTracker = if (parcel.readInt() != 0) {
                        parcelableCreator<CustomStructuredEvent>().createFromParcel(parcel)
                    } else {
                        null
                    }
                )
            }

            override fun newArray(size: Int): Array<DataSearchContentParcel?> = arrayOfNulls(size)
        }

    }

}

/*
 * Holds one onboarding page's id, texts and image references, built from a JSON object or restored
 * from a Parcel.
 */
package se.caldevio.android.kotlin.launch.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject
import se.caldevio.android.kotlin.util.string

data class OnboardingPageInfo(
    val id: String,
    val title: String?,
    val description: String?,
    val imageName: String? = null,
    val imageUrl: String? = null
) : Parcelable {

    /**
     * getString throws JSONException when id is missing; the other keys go through the string
     * helper.
     */
    constructor(data: JSONObject): this(
        id = data.getString("id"),
        title = data.string("title"),
        description = data.string("description"),
        imageName = data.string("image_name"),
        imageUrl = data.string("image_url")
    )

    /**
     * createFromParcel reads the five strings back in this exact order, so both sides must change
     * together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(imageName)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OnboardingPageInfo> {
        override fun createFromParcel(parcel: Parcel): OnboardingPageInfo {
            // The !! rejects a null id with a NullPointerException.
            return OnboardingPageInfo(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<OnboardingPageInfo?> {
            return arrayOfNulls(size)
        }
    }
}

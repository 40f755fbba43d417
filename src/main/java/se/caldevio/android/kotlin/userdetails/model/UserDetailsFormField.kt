/*
 * Describes one form input: its kind, display texts, choice options, flags, an optional pattern
 * and the current answer held in value. from builds fields from JSON, choosing
 * UserDetailsFormFieldDate for DATE and this base class for every other kind. Assigning value
 * calls listener.didSetAnswer, which the owning form forwards to its own listener. asJson encodes
 * the answer according to the kind. Parcelling writes properties in a fixed order and uses 0/1 int
 * markers ahead of nullable objects.
 */
package se.caldevio.android.kotlin.userdetails.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject
import se.caldevio.android.kotlin.util.array
import se.caldevio.android.kotlin.util.string
import se.caldevio.android.kotlin.util.MeetingUtil
import se.caldevio.android.kotlin.util.TextPattern

open class UserDetailsFormField(
    open val id: String,
    val type: FieldType,
    open val placeholder: String?,
    val initialValue: String?,
    val linkUrl: String?,
    val linkPlaceholder: String?,
    var selected: Boolean,
    val selectorOption: List<String>?,
    val selectorDisplayOption: ArrayList<DisplayOption>?,
    val required: Boolean,
    val editable: Boolean,
    val pattern: TextPattern?
) : Parcelable {

    interface Listener {
        fun didSetAnswer()
    }

    /**
     * The initializer sets initialValue directly without notifying. Every later assignment
     * notifies the listener, even when the new value is the same as the old one.
     */
    open var value: String? = initialValue
        set(v: String?) {
            field = v
            listener?.didSetAnswer()
        }

    var listener: Listener? = null

    /**
     * A CHECKBOX counts as answered only when value is exactly "true", while other kinds need a
     * non-empty value. So "false" leaves a checkbox unanswered but answers a text field.
     */
    fun isAnswered(): Boolean {
        return if (type == FieldType.CHECKBOX) {
            value == "true"
        }
        else {
            value.isNullOrEmpty().not()
        }
    }

    fun asJson(): JSONObject {
        return JSONObject().apply {
            putOpt("id", id)

            when (type) {
                // Sent as a JSON boolean; a null value becomes false.
                FieldType.CHECKBOX -> putOpt("value", "true" == value)
                // "true" and "false" become booleans, and any other string such as "opt2" is sent
                // unchanged. A null value omits the key.
                FieldType.RADIO -> putOpt("value", if (value == "true" || value == "false") "true" == value else value)
                else -> putOpt("value", value)
            }

            putOpt("selected", selected)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Type is written by enum name, not by its wire value, because the reader uses
     * FieldType.valueOf.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(type.name)
        writeString(placeholder)
        writeString(initialValue)
        writeString(linkUrl)
        writeString(linkPlaceholder)
        writeInt(if (selected) 1 else 0)
        // Android writes a null list as -1, and createStringArrayList turns that back into null.
        writeStringList(selectorOption)
        // The 0/1 marker records whether the list is null. When it is not null, a size follows,
        // then each option is written inline.
        if (selectorDisplayOption == null) {
            writeInt(0)
        }
        else {
            writeInt(1)
            writeInt(selectorDisplayOption.size)
            selectorDisplayOption.forEach {
                it.writeToParcel(this, flags)
            }
        }
        writeInt(if (required) 1 else 0)
        writeInt(if (editable) 1 else 0)
        if (pattern == null) {
            writeInt(0)
        }
        else {
            writeInt(1)
            pattern.writeToParcel(this, flags)
        }
    }

    class Creator : Parcelable.Creator<UserDetailsFormField> {
        override fun createFromParcel(parcel: Parcel): UserDetailsFormField = with(parcel) {
            // Reads the properties in the same order writeToParcel writes them. id and type must
            // be present, otherwise the !! assertion throws.
            UserDetailsFormField(
                id = readString()!!,
                type = FieldType.valueOf(readString()!!),
                placeholder = readString(),
                initialValue = readString(),
                linkUrl = readString(),
                linkPlaceholder = readString(),
                selected = readInt() != 0,
                selectorOption = createStringArrayList(),
                selectorDisplayOption = if (readInt() == 0) { null } else {
                    val size = readInt()
                    val collection = ArrayList<DisplayOption>(size)
                    // Reads exactly size options; when size is 0, the range is empty and an empty
                    // list results.
                    for (i in 1..size) {
                        collection.add(DisplayOption.CREATOR.createFromParcel(this))
                    }
                    collection
                },
                required = readInt() != 0,
                editable = readInt() != 0,
                pattern = if (readInt() == 0) { null } else { TextPattern.CREATOR.createFromParcel(this) }
            )
        }

        override fun newArray(size: Int): Array<UserDetailsFormField?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<UserDetailsFormField> = Creator()
        /**
         * Returns null when id or type is missing, and an unknown type becomes TEXT. A DATE field
         * keeps only id, placeholder and value; link, options, flags and pattern from the JSON are
         * discarded.
         */
        fun from(json: JSONObject): UserDetailsFormField? {
            val id = json.string("id") ?: return null
            val typeString = json.string("type") ?: return null
            val placeholder = json.string("placeholder")
            val value = json.string("value")
            val linkUrl = json.string("link")
            val linkPlaceholder = json.string("link_placeholder")
            val selectorOption = json.array("selector_option")
            // Every element must be a JSON object, otherwise getJSONObject throws a JSONException.
            val sdo = json.optJSONArray("selector_display_options")?.let { optionArray ->
                val optionList = ArrayList<DisplayOption>()
                for (i in 0 until optionArray.length()) {
                    val option = optionArray.getJSONObject(i)
                    optionList.add(DisplayOption(option))
                }
                optionList
            }
            // Absent flags default to not selected, not required and editable.
            val selected = json.optBoolean("selected", false)
            val required = json.optBoolean("required", false)
            val editable = json.optBoolean("editable", true)
            val pattern = TextPattern.from(json.optJSONObject("pattern"))

            val type = FieldType.get(typeString)
            return with (type) {
                when(this) {
                    FieldType.DATE -> UserDetailsFormFieldDate(id, placeholder, value)

                    else -> UserDetailsFormField(id, type, placeholder, value, linkUrl, linkPlaceholder, selected, selectorOption, sdo, required, editable, pattern)
                }
            }
        }
        /**
         * A null array yields null. Entries for which from returns null are skipped, so an array
         * of only invalid entries gives an empty list rather than null.
         */
        fun from(jsonArray: JSONArray?): List<UserDetailsFormField>? {
            jsonArray ?: return null
            return MeetingUtil.asList(jsonArray).mapNotNull { jsonObject ->
                from(jsonObject)
            }
        }
    }
}

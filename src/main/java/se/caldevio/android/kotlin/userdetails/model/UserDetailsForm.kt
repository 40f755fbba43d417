/*
 * Holds one form built from JSON: its header texts and an ordered list of fields. Setting a
 * listener registers the form as listener on every field, so an answer set on a field reaches
 * didSetAnswer and then the form listener's didUpdate. ready checks the required fields, asJson
 * produces the answer payload, and select manages choice selection. Parcelling writes the texts,
 * then a field count, then each field, and Creator reads them back in that same order.
 */
package se.caldevio.android.kotlin.userdetails.model

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject
import se.caldevio.android.kotlin.util.string

class UserDetailsForm(
    val id: String?,
    val title: String?,
    val subtitle: String?,
    val attributedTitle: String?,
    val attributedSubtitle: String?,
    val fields: List<UserDetailsFormField>
) : UserDetailsFormField.Listener, Parcelable {

    interface Listener {
        fun didUpdate()
    }

    /**
     * A non-null listener wires every field to this form, and null unwires them so fields stop
     * reporting. Fields added to the list later are not wired until the listener is set again.
     */
    var listener: Listener? = null
        set(value) {
            if (value != null) {
                setupListeners()
            }
            else {
                clearListeners()
            }
            field = value
        }

    private fun setupListeners() {
        fields.forEach {
            it.listener = this
        }
    }

    private fun clearListeners() {
        fields.forEach {
            it.listener = null
        }
    }

    /**
     * True when no field is required; otherwise every required field must pass isAnswered. For
     * example, with two required fields where one is blank, the result is false.
     */
    fun ready(): Boolean {
        return fields.filter { it.required }.let {
            if (it.isEmpty()) {
                true
            }
            else {
                it.all { it.isAnswered() }
            }
        }
    }

    /**
     * Only the form id and the per-field answers are emitted, not the titles. putOpt leaves out
     * the id key when id is null.
     */
    fun asJson(): JSONObject {
        return JSONObject().apply {
            putOpt("id", id)
            putOpt("fields", JSONArray().apply {
                fields.forEach { field -> put(field.asJson()) }
            })
        }
    }

    fun select(field: UserDetailsFormField) {
        // A selected RADIO_MULTI field toggles off; otherwise the field becomes the only selected one with its id
        val newSelected = !(field.type == FieldType.RADIO_MULTI && field.selected)
        // Clears every field that shares the given id, including field itself, before assigning
        // the computed state. For an already selected RADIO field, newSelected is true, so it
        // stays selected.
        fields.forEach {
            if (it.id == field.id) {
                it.selected = false
            }
        }
        field.selected = newSelected

        // Notifies the listener even when the selection did not change.
        didSetAnswer()
    }

    override fun didSetAnswer() {
        listener?.didUpdate()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match Creator.createFromParcel exactly, because Parcel values are read
     * by position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeString(subtitle)
        writeString(attributedTitle)
        writeString(attributedSubtitle)
        writeInt(fields.size)
        fields.forEach {
            writeParcelable(it, flags)
        }
    }

    class Creator : Parcelable.Creator<UserDetailsForm> {
        override fun createFromParcel(parcel: Parcel): UserDetailsForm = with(parcel) {
            val id = readString()
            val title = readString()
            val subtitle = readString()
            val attributedTitle = readString()
            val attributedSubtitle = readString()

            // The count prefix tells the reader how many parcelables follow. When size is 0, the
            // range 1..0 is empty and no field is read.
            val size = readInt()
            val fields = ArrayList<UserDetailsFormField>(size)
            for (i in 1..size) {
                fields.add(readParcelable(UserDetailsForm::class.java.classLoader))
            }
            UserDetailsForm(id, title, subtitle, attributedTitle, attributedSubtitle, fields)
        }

        override fun newArray(size: Int): Array<UserDetailsForm?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<UserDetailsForm> = Creator()

        /**
         * Returns null when the object is null or when the fields array cannot be read. Entries
         * that fail to parse are dropped rather than failing the whole form.
         */
        fun from(jsonObject: JSONObject?): UserDetailsForm? {
            jsonObject ?: return null
            val id = jsonObject.string("id")
            val title = jsonObject.string("title")
            val subtitle = jsonObject.string("subtitle")
            val attributedTitle = jsonObject.string("attributed_title")
            val attributedSubtitle = jsonObject.string("attributed_subtitle")
            val fields = UserDetailsFormField.from(jsonObject.optJSONArray("fields")) ?: return null
            return UserDetailsForm(id, title, subtitle, attributedTitle, attributedSubtitle, fields)
        }
    }
}

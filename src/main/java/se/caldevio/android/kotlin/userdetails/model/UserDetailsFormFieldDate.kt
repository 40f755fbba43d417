/*
 * A DATE field whose answer is kept in value as a year, month and day string in yyyyMMdd form.
 * setDate formats a Date into value, and getDate parses value back into a Date. It parcels only
 * id, placeholder and value, and its own Creator rebuilds the field from those three.
 */
package se.caldevio.android.kotlin.userdetails.model

import android.os.Parcel
import android.os.Parcelable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import se.caldevio.android.kotlin.common.log.RemoteLog

/**
 * The superclass receives fixed settings: not selected, not required, editable, and no links,
 * options or pattern.
 */
class UserDetailsFormFieldDate(override val id: String, override val placeholder: String?, override var value: String?) :
    UserDetailsFormField(
        id,
        FieldType.DATE,
        placeholder,
        value,
        null,
        null,
        false,
        null,
        null,
        false,
        true,
        null
    )
{
    private var date: Date? = null
    /**
     * A fixed locale keeps the formatted digits and parsing independent of the device locale.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.ENGLISH)

    fun setDate(date: Date?) {
        this.date = date
        if (date != null) {
            value = dateFormat.format(date)
        }
        else {
            value = null
        }
    }

    /**
     * Derives the result from value rather than the stored date property. It returns null when
     * value is null or cannot be parsed, and logs a parse failure remotely.
     */
    fun getDate(): Date? {
        return value?.let {
            try {
                dateFormat.parse(it)
            } catch (exception: ParseException) {
                RemoteLog.e("UserDetailsFormFieldDate", exception.message, exception)
                null
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only these three properties are written, in the order the Creator below reads them.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(placeholder)
        writeString(value)
    }

    class Creator : Parcelable.Creator<UserDetailsFormFieldDate> {
        override fun createFromParcel(parcel: Parcel): UserDetailsFormFieldDate = with(parcel) {
            UserDetailsFormFieldDate(
                id = readString()!!,
                placeholder = readString(),
                value = readString()
            )
        }

        override fun newArray(size: Int): Array<UserDetailsFormFieldDate?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<UserDetailsFormFieldDate> = Creator()
    }
}

/*
 * Maps the type strings used in form JSON to field kinds. get turns a nullable string into a
 * FieldType by comparing it against each constant's value, and a null or unrecognised string falls
 * back to TEXT.
 */
package se.caldevio.android.kotlin.userdetails.model

enum class FieldType(value: String) {
    TEXT("text"), EMAIL("email"), CHECKBOX("checkbox"), DATE("date"), SELECT("select"), RADIO("radio"), RADIO_MULTI("radio_multi"),
    PHONE("phone"), LINK_LABEL("link_label"), PARAGRAPH("paragraph"), PASSWORD("password"), NUMBER("number");

    val value = value

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Email" or null both yield TEXT.
         */
        fun get(value: String?): FieldType {
            return when (value) {
                TEXT.value -> TEXT
                EMAIL.value -> EMAIL
                CHECKBOX.value -> CHECKBOX
                DATE.value -> DATE
                SELECT.value -> SELECT
                RADIO.value -> RADIO
                RADIO_MULTI.value -> RADIO_MULTI
                LINK_LABEL.value -> LINK_LABEL
                PARAGRAPH.value -> PARAGRAPH
                PHONE.value -> PHONE
                PASSWORD.value -> PASSWORD
                NUMBER.value -> NUMBER
                else -> TEXT
            }
        }
    }
}

/*
 * Maps exact lowercase strings to patient types; "Adult", null or any other text gives null.
 */
package se.caldevio.android.kotlin.enums

enum class PatientType(val value: String) {
    ADULT("adult"),
    CHILD("child");

    companion object {
        fun get(value: String?): PatientType? {
            return when (value) {
                ADULT.value -> ADULT
                CHILD.value -> CHILD
                else -> null
            }
        }
    }
}

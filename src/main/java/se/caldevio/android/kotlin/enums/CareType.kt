/*
 * Maps integer codes, given as an Int or a numeric String, to care types, and returns null for
 * anything unknown or unparsable.
 */
package se.caldevio.android.kotlin.enums

import android.net.Uri

enum class CareType(val value: Int)  {
    PRIMARY(1) ,
    NURSE(2),
    PSYCHOLOGY(3),
    /**
     * REGULAR_CARE shares code 1 with PRIMARY, and get(1) returns PRIMARY, so lookups never yield
     * REGULAR_CARE.
     */
    REGULAR_CARE(1);

    companion object {
        /**
         * Other types, such as Long, fall through to null.
         */
        fun parse(value: Any?): CareType? {
            if (value is String) {
                return get(value)
            } else if (value is Int) {
                return get(value)
            }
            return null
        }

        fun parseFrom(uri: Uri, key: String): CareType? {
            parse(uri.getQueryParameter(key)).let {
                if (it != null) return it
            }

            return null
        }

        fun get(value: Int): CareType? {
            return when (value) {
                PRIMARY.value -> PRIMARY
                NURSE.value -> NURSE
                PSYCHOLOGY.value -> PSYCHOLOGY
                else -> null
            }
        }

        fun get(value: String?): CareType? {
            return try {
                get(value?.toInt() ?: return null)
            } catch (e: Exception) {
                return null
            }
        }
    }
}

/*
 * Rejects any edit whose resulting full field text would not completely match the regex given at
 * construction. If compiling the regex fails, the error is sent to RemoteLog and every edit is
 * accepted.
 */
package se.caldevio.android.kotlin.text

import android.text.InputFilter
import android.text.Spanned
import se.caldevio.android.kotlin.common.log.RemoteLog
import java.util.regex.Pattern

/**
 * InputFilter that only allows input that matches a valid regex.
 */
class RegexInputFilter(regex: String?) : InputFilter {
    private var pattern: Pattern? = null

    init {
        try {
            pattern = Pattern.compile(regex)
        } catch (e: Exception) {
            RemoteLog.e("regex", e.message, e)
        }
    }

    override fun filter(
            source: CharSequence, start: Int, end: Int,
            dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        if (pattern == null) return null

        // Builds the would-be text from the untouched prefix, the inserted slice and the untouched
        // suffix. For example, dest "12" with "3" typed at position 1 gives "132".
        val result = dest.subSequence(0, dstart).toString() +
                source.subSequence(start, end).toString() +
                dest.subSequence(dend, dest.length).toString()
        if (!pattern!!.matcher(result).matches()) {
            // Block filled in string
            return "";
        }
        // Allow input
        return null;
    }
}

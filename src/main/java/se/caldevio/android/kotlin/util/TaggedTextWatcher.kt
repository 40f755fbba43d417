/*
 * Passes only after-change events to a listener together with a fixed tag, so one listener can
 * tell several fields apart.
 */
package se.caldevio.android.kotlin.util

import android.text.Editable
import android.text.TextWatcher

class TaggedTextWatcher(val tag: String, val listener: Listener?) : TextWatcher {
    interface Listener {
        fun onChanged(tag: String, s: Editable?)
    }

    override fun afterTextChanged(s: Editable?) {
        // A null listener means changes are dropped.
        listener?.onChanged(tag, s)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
}

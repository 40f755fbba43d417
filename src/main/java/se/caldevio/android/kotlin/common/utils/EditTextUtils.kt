/*
 * Extension helpers for EditText: a lambda-based listener for finished text changes, tinting the
 * text cursor, and clearing the text. Cursor tinting uses the public textCursorDrawable API on
 * Android Q and later. On older versions it reaches TextView's private cursor fields by reflection
 * and logs a warning if any step throws.
 */
package se.caldevio.android.kotlin.common.utils

import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import se.caldevio.android.kotlin.helpers.LogHelper

/**
 * Only afterTextChanged forwards the new text to the callback; the other two TextWatcher callbacks
 * do nothing.
 */
inline fun EditText.afterTextChanged(crossinline afterText: (value: String) -> Unit) {
    this.addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            afterText(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun EditText.setCursorColor(color: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val drawable = this.textCursorDrawable
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views sharing the same drawable.
        drawable?.mutate()?.setTint(color)
        return
    }
    // Older platforms have no public API for the cursor drawable, so it is replaced via reflection
    try {
        val drawableResourceIdField = TextView::class.java.getDeclaredField("mCursorDrawableRes")
        drawableResourceIdField.isAccessible = true
        val drawableResourceId = drawableResourceIdField.getInt(this)

        val drawableEditorField = TextView::class.java.getDeclaredField("mEditor")
        drawableEditorField.isAccessible = true
        val drawableEditor = drawableEditorField.get(this)

        val drawable = ContextCompat.getDrawable(context, drawableResourceId)
        drawable?.setTint(color)
        // The same tinted drawable fills both slots of the editor's cursor drawable array.
        val drawables = arrayOfNulls<Drawable>(2)
        drawables[0] = drawable
        drawables[1] = drawable
        val drawableField = drawableEditor.javaClass.getDeclaredField("mCursorDrawable")
        drawableField.isAccessible = true
        drawableField.set(drawableEditor, drawables)
    } catch (e : Exception) {
        LogHelper.w("EditTextUtils", null, e)
    }
}

fun EditText.clearText() {
    setText("")
}

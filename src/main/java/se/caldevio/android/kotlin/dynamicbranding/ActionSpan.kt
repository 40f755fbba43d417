/*
 * Makes a span of text clickable, passing its URL to the shared URL handler on tap.
 */
package se.caldevio.android.kotlin.dynamicbranding

import android.app.Activity
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import se.caldevio.android.kotlin.util.URLScheme

class ActionSpan(val url: String) : ClickableSpan() {

    /**
     * The empty override keeps the default link underline and link color off this text.
     */
    override fun updateDrawState(ds: TextPaint) {
        // Do nothing
    }

    override fun onClick(widget: View) {
        URLScheme.get().handleUrl(url, widget.context as? Activity)
    }
}

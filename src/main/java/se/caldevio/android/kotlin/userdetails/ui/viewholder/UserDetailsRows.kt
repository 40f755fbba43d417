/*
 * Shared pieces for the form's rows: full-width, wrap-content layout params, and padding of 16 dp
 * at the sides and 8 dp above and below. It also builds a label whose trailing link text opens a
 * URL in another app. Rows that show links also need linkMovement, because a ClickableSpan only
 * gets taps through a link movement method.
 */
package se.caldevio.android.kotlin.userdetails.ui.viewholder

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import se.caldevio.android.kotlin.util.DpUtil

/**
 * Layout helpers shared by the rows of the user details form.
 */
internal object UserDetailsRows {

    fun rowLayoutParams() = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    fun padRow(view: View) {
        // For example, at density 2.0 this gives 32 px at the sides and 16 px above and below.
        val padding = DpUtil.pxFromDp(view.context, 16)
        view.setPadding(padding, padding / 2, padding, padding / 2)
    }

    /**
     * The label followed by the link text; only the link text opens [linkUrl]. Without a link
     * text or URL, only the label shows.
     */
    fun labelWithLink(label: String?, textLink: String?, linkUrl: String?): CharSequence {
        val text = SpannableStringBuilder(label ?: "")
        if (textLink.isNullOrEmpty() || linkUrl.isNullOrEmpty()) return text
        // A space goes between label and link only when there is a label, so a missing label gives
        // just the link text.
        if (text.isNotEmpty()) text.append(' ')
        val start = text.length
        text.append(textLink)
        // The span covers only the appended link text, from start to the current end.
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openLink(widget.context, linkUrl)
            }
        }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    /**
     * The platform's shared instance, returned on each read.
     */
    val linkMovement: LinkMovementMethod
        get() = LinkMovementMethod.getInstance() as LinkMovementMethod

    private fun openLink(context: Context, url: String) {
        try {
            // ACTION_VIEW lets the system pick the app for the URL. When no app can open it, the
            // failure is logged and the tap does nothing.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Log.w("UserDetailsRows", "No app opens $url", e)
        }
    }
}

package se.caldevio.android.kotlin.util

import android.text.SpannableString
import android.text.Spanned
import androidx.appcompat.widget.Toolbar
import org.koin.core.context.GlobalContext
import se.caldevio.android.kotlin.dynamicbranding.AppFont

/**
 * Sets the toolbar's title in the app's medium (semi-bold) font; a null title clears it.
 */
fun Toolbar.mediumTitle(title: String?) {
    this.title = title?.let {
        SpannableString(it).apply {
            setSpan(
                CustomTypefaceSpan(GlobalContext.get().get<AppFont>().semiBold),
                0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }
}

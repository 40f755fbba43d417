/*
 * The constructor sets the padding, size, font and colour once, and setup changes only the text. A
 * null title therefore shows an empty view that keeps its padding.
 */
package se.caldevio.android.kotlin.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.util.DpUtil

/**
 * The custom title of a list dialog: the title text in the app's bold font and headline colour.
 */
class DialogTitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), KoinComponent {

    private val appFont: AppFont by inject()

    init {
        // This gives 24 dp on three sides and 12 dp at the bottom, converted to pixels for the
        // screen's density.
        val padding = DpUtil.pxFromDp(context, 24)
        setPadding(padding, padding, padding, padding / 2)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        typeface = appFont.bold
        setTextColor(ColorReference.textHeadline)
    }

    fun setup(title: String?) {
        text = title
    }
}

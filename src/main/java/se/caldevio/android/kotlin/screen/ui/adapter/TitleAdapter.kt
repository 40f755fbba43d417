/*
 * Turns a list of titles into the rows of a plain list adapter, one TextView per title. A recycled
 * row is reused when it is a TextView; otherwise a new one is built with 24dp by 14dp padding and
 * 16sp text. The font comes from the injected AppFont and the colours from ColorReference. The
 * selection is fixed when the adapter is built, so a new selection needs a new adapter.
 */
package se.caldevio.android.kotlin.screen.ui.adapter

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.util.DpUtil

/**
 * The rows of a list dialog: one title per row, the row at selectedIndex (if any, -1 for none)
 * shown chosen, in the brand colour and bold.
 */
class TitleAdapter(
    private val context: Context,
    private val titles: List<String>,
    private val selectedIndex: Int
) : BaseAdapter(), KoinComponent {

    private val appFont: AppFont by inject()

    override fun getCount() = titles.size

    override fun getItem(position: Int) = titles[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val textView = convertView as? TextView ?: TextView(context).apply {
            val horizontal = DpUtil.pxFromDp(context, 24)
            val vertical = DpUtil.pxFromDp(context, 14)
            setPadding(horizontal, vertical, horizontal, vertical)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
        // Text, typeface and colour are set again on every call, so a reused row never keeps the
        // selected look of an earlier row.
        textView.text = titles[position]
        // With selectedIndex -1, or any index outside the list, no row matches and every row is
        // drawn regular in the text colour.
        val selected = position == selectedIndex
        textView.typeface = if (selected) appFont.bold else appFont.regular
        textView.setTextColor(if (selected) ColorReference.primary else ColorReference.text)
        return textView
    }
}

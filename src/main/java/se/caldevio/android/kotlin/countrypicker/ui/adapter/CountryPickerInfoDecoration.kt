package se.caldevio.android.kotlin.countrypicker.ui.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.countrypicker.model.CountryPickerElement
import se.caldevio.android.kotlin.util.DpUtil

/**
 * Sets each section header after the first apart from the rows above it. Reads the same list the
 * adapter shows.
 */
class CountryPickerInfoDecoration(private val elements: List<CountryPickerElement>) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position > 0 && elements.getOrNull(position) is CountryPickerElement.Info) {
            outRect.top = DpUtil.pxFromDp(parent.context, 24)
        }
    }
}

package se.caldevio.android.kotlin.screen.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.screen.ui.adapter.ImageUploadAdapterListElement

/**
 * Puts [spacing] px between the cells of a photo upload row; none before the first cell or after
 * the last one of [items].
 */
class ImageUploadDecoration(
    private val spacing: Int,
    private val items: List<ImageUploadAdapterListElement>
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        if (position < items.size - 1) outRect.right = spacing
    }
}

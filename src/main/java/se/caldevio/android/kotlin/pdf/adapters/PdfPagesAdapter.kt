/*
 * Shows the pages of a PdfRenderer in a RecyclerView. Each bind opens the page at its position,
 * lets the holder draw it, then closes it, and recycled holders drop their bitmaps.
 */
package se.caldevio.android.kotlin.pdf.adapters

import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.pdf.ui.viewholder.PdfPageViewHolder

internal class PdfPagesAdapter : RecyclerView.Adapter<PdfPageViewHolder>() {

    /**
     * While null, the list is empty and binds do nothing.
     */
    var pdfRenderer: PdfRenderer? = null
    // Rotation used to show landscape pages upright
    private val matrix = Matrix().also { it.postRotate(90F) }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PdfPageViewHolder =
        PdfPageViewHolder.create(viewGroup, matrix)

    override fun getItemCount(): Int = pdfRenderer?.pageCount ?: 0

    override fun onBindViewHolder(holder: PdfPageViewHolder, position: Int) {
        // The page is closed right after setup, because the renderer keeps only one page open at a
        // time.
        pdfRenderer?.let { renderer -> renderer.openPage(position).also { holder.setup(it) }.close() }
    }

    override fun onViewRecycled(holder: PdfPageViewHolder) {
        super.onViewRecycled(holder)
        // Clearing the bitmap makes the next setup render a fresh one for the new position.
        holder.bitmap?.recycle()
        holder.bitmap = null
    }
}

/*
 * Draws one PDF page into an image view and keeps that bitmap for reuse. The adapter opens and
 * closes the page, and clears the bitmap when the holder is recycled. Landscape pages are turned
 * with the shared rotation matrix, so an 800x600 page ends up as a 600x800 bitmap.
 */
package se.caldevio.android.kotlin.pdf.ui.viewholder

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.R

internal class PdfPageViewHolder(itemView: View, private val matrix: Matrix) : RecyclerView.ViewHolder(itemView) {

    var bitmap: Bitmap? = null
    private val pdfImage: AppCompatImageView = itemView.findViewById(R.id.pdfImage)

    fun setup(page: PdfRenderer.Page) {
        // A bitmap that already exists is shown as is, so it must be cleared before the holder
        // shows another page.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
            bitmap?.let {
                page.render(it, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                if (page.width > page.height) {
                    bitmap = it.rotateBitmap()
                }
            }
        }
        pdfImage.setImageBitmap(bitmap)
    }

    private fun Bitmap.rotateBitmap(): Bitmap {
        val rotatedBitmap = Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
        // The source bitmap is freed once the rotated copy exists.
        this.recycle()
        return rotatedBitmap
    }

    companion object {
        fun create(parent: ViewGroup, matrix: Matrix) = PdfPageViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.view_holder_pdf_page, parent, false), matrix
        )
    }
}

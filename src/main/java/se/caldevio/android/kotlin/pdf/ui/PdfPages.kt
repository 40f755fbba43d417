package se.caldevio.android.kotlin.pdf.ui

import android.content.Context
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.pdf.adapters.PdfPagesAdapter
import java.io.File
import java.io.InputStream

/**
 * The pages of one downloaded PDF, shown by [adapter] (the PDF viewer's and the pdf block's).
 */
internal class PdfPages(private val context: Context) {

    val adapter = PdfPagesAdapter()
    private var renderer: PdfRenderer? = null

    /**
     * Keeps the PDF in the cache (the renderer reads from a file) and shows it; false when it
     * can't be rendered.
     */
    fun show(stream: InputStream, name: String): Boolean = try {
        val file = File(File(context.cacheDir, "pdfs").apply { mkdirs() }, "$name.pdf")
        stream.use { input -> file.outputStream().use { input.copyTo(it) } }
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        renderer = try {
            PdfRenderer(descriptor)
        } catch (e: Exception) {
            descriptor.close()
            throw e
        }
        adapter.pdfRenderer = renderer
        adapter.notifyDataSetChanged()
        true
    } catch (e: Exception) {
        RemoteLog.e("PdfPages", "Could not open the PDF", e)
        false
    }

    fun close() {
        adapter.pdfRenderer = null
        renderer?.close()
    }
}

/*
 * Builds its view in code: a full-size RecyclerView bound to pdfPages' adapter, with an
 * indeterminate spinner centered over it. onCreate chooses the source from the intent; a document
 * id wins over a serialized FlexHttpCall, and with neither the screen closes. FileAPI's success
 * callback hands the stream to pdfPages under a name derived from the source. The spinner hides
 * once pdfPages reports success, and a failed download or render shows a toast and closes the
 * screen.
 */
package se.caldevio.android.kotlin.pdf.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.file.FileAPI
import java.io.InputStream

/**
 * Downloads a PDF (a document of the user's by id, or what a server call answers) and shows its
 * pages one under the other.
 */
class PDFActivity : BaseActivity() {

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_DOCUMENT_ID = "document_id"
        private const val ARG_HTTP_CALL = "http_call"

        /**
         * The two builders fill different extras; onCreate checks ARG_DOCUMENT_ID first, so an
         * intent carrying both opens the document.
         */
        fun createIntent(context: Context, title: String?, httpCall: FlexHttpCall): Intent =
            Intent(context, PDFActivity::class.java).putExtra(ARG_TITLE, title).putExtra(ARG_HTTP_CALL, httpCall)

        fun createIntent(context: Context, documentId: String, name: String?): Intent =
            Intent(context, PDFActivity::class.java).putExtra(ARG_TITLE, name).putExtra(ARG_DOCUMENT_ID, documentId)
    }

    private val pdfPages = PdfPages(this)
    private lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title becomes an empty title rather than null.
        title = intent.getStringExtra(ARG_TITLE).orEmpty()

        val pages = RecyclerView(this).apply {
            layoutManager = LinearLayoutManager(this@PDFActivity)
            adapter = pdfPages.adapter
        }
        progressBar = ProgressBar(this).apply { isIndeterminate = true }
        setContentView(FrameLayout(this).apply {
            addView(pages, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            addView(progressBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        })

        val api = FileAPI()
        val documentId = intent.getStringExtra(ARG_DOCUMENT_ID)
        @Suppress("DEPRECATION")
        val httpCall = intent.getSerializableExtra(ARG_HTTP_CALL) as? FlexHttpCall
        when {
            // The name passed with the stream comes from the source; document id "abc" gives
            // "document_abc".
            documentId != null -> api.getDocument(documentId, { show(it, "document_$documentId") }, { showError() })
            // The name comes from the url's hash code, so a url whose hash is 42 gives "call_42".
            httpCall != null -> api.getFile(httpCall.url, { show(it, "call_${httpCall.url.hashCode()}") }, { showError() })
            else -> finish()
        }
    }

    private fun show(stream: InputStream, name: String) {
        // The download can answer after the user has left, so a destroyed activity ignores the
        // result instead of touching its views.
        if (isDestroyed) return
        if (pdfPages.show(stream, name)) progressBar.visibility = View.GONE else showError()
    }

    private fun showError() {
        // The same guard keeps a late failure from showing a toast or calling finish on a
        // destroyed activity.
        if (isDestroyed) return
        Toast.makeText(this, language.getString("error"), Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onDestroy() {
        // pdfPages is closed before super.onDestroy; any later callback stops at its isDestroyed
        // check and never reaches it.
        pdfPages.close()
        super.onDestroy()
    }
}

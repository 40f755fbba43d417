package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.common.network.FlexHttpCall

/**
 * Opens a PDF from an HTTP call in the PDF viewer.
 */
data class OpenPdfAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: Data = Data()
) : Action() {
    override val type: String
        get() = "open_pdf"

    data class Data(
        val title: String? = null,
        val httpCall: FlexHttpCall? = null
    )
}

package se.caldevio.android.kotlin.screen.ui.adapter

import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.ImageUploadInputPart
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.screen.model.Size
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * One cell of a photo upload row. The cell's size, padding and corners are in [cellProperty]; the
 * row gives the first and last cells extra padding, so it can be changed after the cell is made.
 */
sealed class ImageUploadAdapterListElement {
    abstract var cellProperty: ImageUploadInputPart.CellProperty

    /**
     * A photo already sent; a tap opens it.
     */
    data class Image(
        val image: RemoteImage,
        override var cellProperty: ImageUploadInputPart.CellProperty
    ) : ImageUploadAdapterListElement()

    /**
     * A photo uploaded on this screen, while it uploads, after it failed (with a retry) or once
     * stored; a clearable one can be removed.
     */
    data class UploadImage(
        val uploadedImageState: ImageUploadInputPart.UploadedImageState,
        val uploadingText: String?,
        val uploadingFailedText: String?,
        val retryText: String?,
        val uploadInitiatedTracker: CustomStructuredEvent?,
        val uploadFailedTracker: CustomStructuredEvent?,
        val uploadDoneTracker: CustomStructuredEvent?,
        val uploadRetryTracker: CustomStructuredEvent?,
        val uploadCancelledTracker: CustomStructuredEvent?,
        val clearable: Boolean,
        override var cellProperty: ImageUploadInputPart.CellProperty,
        val inputId: String? = null
    ) : ImageUploadAdapterListElement()

    /**
     * The button that picks a photo and posts it to [endpoint].
     */
    data class UploadButton(
        val inputId: String?,
        val endpoint: FlexHttpCall,
        val uploadIcon: RemoteImage?,
        val uploadText: String?,
        val backgroundColor: DynamicColor?,
        val borderColor: DynamicColor?,
        val uploadIconSize: Size?,
        val uploadClickedTracker: CustomStructuredEvent?,
        val uploadInitiatedTracker: CustomStructuredEvent?,
        val uploadDoneTracker: CustomStructuredEvent?,
        val uploadFailedTracker: CustomStructuredEvent?,
        val uploadCancelledTracker: CustomStructuredEvent?,
        override var cellProperty: ImageUploadInputPart.CellProperty,
        val margins: Margins
    ) : ImageUploadAdapterListElement()
}

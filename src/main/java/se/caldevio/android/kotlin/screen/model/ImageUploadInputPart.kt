package se.caldevio.android.kotlin.screen.model

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import java.io.File
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.screen.model.input.InputPart
import se.caldevio.android.kotlin.screen.model.validation.InputValidator
import se.caldevio.android.kotlin.screen.model.validation.ValidatablePart
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenImageUploadInputViewHolder
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * A row of photos: the ones already sent (images), the ones uploaded on this screen, and a button
 * that picks and uploads another while fewer than maxUploads are there. Its input value is the
 * list of the server's ids of the uploaded photos.
 */
data class ImageUploadInputPart(
    override val id: String = "",
    override val bgColor: DynamicColor? = ScreenPart.defaultFallbackColor,
    override val inputId: String? = null,
    val images: List<Image>? = null,
    val uploadButton: UploadButton? = null,
    val cellProperty: CellProperty = CellProperty(),
    val margins: Margins = Margins(0, 0, 0, 0),
    val maxUploads: Int = DEFAULT_MAX_UPLOADS,
    val validators: List<InputValidator.RegExInputValidator>? = null,
    @Transient override var isValid: Boolean = true,
    @Transient override var isDirty: Boolean = false,
    @Transient override var isTouched: Boolean = false,
) : ValidatablePart() {

    /**
     * Photos uploaded on this screen, in upload order, with their state. Gson leaves this null in
     * a parsed part, so it is made on first use.
     */
    @Transient
    private var uploads: MutableList<UploadedImageState>? = null

    val uploadedImages: MutableList<UploadedImageState>
        get() = uploads ?: mutableListOf<UploadedImageState>().also { uploads = it }

    @Transient
    override val viewType: Int = 931425

    override val inputValidators: List<InputValidator>
        get() = validators.orEmpty()

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder =
        ScreenImageUploadInputViewHolder.create(parent)

    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenImageUploadInputViewHolder)?.setup(this, actionListener, inputEventListener)
    }

    /**
     * Adds or replaces (by id) the state of one upload; a null value removes the upload whose id
     * is given as the key's value when isToggle is set.
     */
    override fun update(key: String, value: Any?, isToggle: Boolean): InputPart {
        if (key != inputId) return this
        when (value) {
            is UploadedImageState -> {
                val index = uploadedImages.indexOfFirst { it.id == value.id }
                if (index >= 0) uploadedImages[index] = value else uploadedImages.add(value)
            }
            is String -> uploadedImages.removeAll { it.id == value }
        }
        return this
    }

    /**
     * The server ids of the photos uploaded so far; failed or pending uploads are left out.
     */
    override fun value(key: String): Any? =
        if (key == inputId) {
            uploadedImages.filterIsInstance<UploadedImageState.Success>().map { it.uploadedImage.value }
        } else {
            null
        }

    data class Image(
        val image: RemoteImage = RemoteImage()
    )

    data class UploadButton(
        val endpoint: Endpoint = Endpoint(),
        val uploadText: String? = null,
        val uploadingText: String? = null,
        val uploadingFailedText: String? = null,
        val uploadRetryText: String? = null,
        val uploadIcon: RemoteImage? = null,
        val uploadIconSize: Size? = null,
        val backgroundColor: DynamicColor? = null,
        val borderColor: DynamicColor? = null,
        val clearable: Boolean = false,
        val uploadClickedTracker: CustomStructuredEvent? = null,
        val uploadInitiatedTracker: CustomStructuredEvent? = null,
        val uploadDoneTracker: CustomStructuredEvent? = null,
        val uploadFailedTracker: CustomStructuredEvent? = null,
        val uploadCancelledTracker: CustomStructuredEvent? = null,
        val uploadRetryClickedTracker: CustomStructuredEvent? = null,
    ) {
        /**
         * Where a photo is posted (multipart), with the extra form fields in body.
         */
        data class Endpoint(
            val url: String = "",
            val body: JsonObject? = null
        )
    }

    /**
     * Size, inner padding and spacing (dp) of each cell of the row.
     */
    data class CellProperty(
        val size: Size = Size(96, 96),
        val padding: Padding = Padding(0, 0, 0, 0),
        val spacing: Int = 8,
        val cornerRadius: Int = 0
    )

    /**
     * A photo sent on this screen: its local file and, once stored, the server's id for it.
     */
    data class UploadedImage(
        val file: File,
        val value: String
    )

    sealed class UploadedImageState {
        abstract val id: String

        data class Uploading(override val id: String, val file: File) : UploadedImageState()
        data class Failed(override val id: String, val file: File) : UploadedImageState()
        data class Success(override val id: String, val uploadedImage: UploadedImage) : UploadedImageState()
    }

    companion object {
        const val DEFAULT_MAX_UPLOADS = 5
    }
}

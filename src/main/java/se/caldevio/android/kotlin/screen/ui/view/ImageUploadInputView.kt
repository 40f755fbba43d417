/*
 * Shows a horizontal list of images for one screen input, with an optional upload button, plus an
 * error line underneath. Each call to setup rebuilds the shared item list in this order: the
 * upload button if there is room, then the uploaded-image states, then the existing images. It
 * then hands that same list to both the spacing decoration and the adapter. The adapter reports
 * clicks back through onClick. onClick turns each click into an input action or a view-image
 * action, depending on the tagged element type.
 */
package se.caldevio.android.kotlin.screen.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.databinding.ViewImageUploadInputBinding
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.extension.applyMargins
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.ImageUploadInputPart
import se.caldevio.android.kotlin.screen.model.Margins
import se.caldevio.android.kotlin.screen.model.Padding
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.action.ViewImageAction
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.screen.ui.adapter.ImageUploadAdapterListElement
import se.caldevio.android.kotlin.screen.ui.adapter.ImageUploadInputAdapter
import se.caldevio.android.kotlin.util.DpUtil

/**
 * The view is its own click listener for every cell, so the adapter does not need to know about
 * the screen's listeners. setup must run before any click, because onClick reads the lateinit
 * listeners.
 */
class ImageUploadInputView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttrSet: Int = 0,
    ) : FrameLayout(
            context,
            attrs,
            defStyleAttrSet,
        ),
        View.OnClickListener,
        KoinComponent {
        // This supplies the regular typeface for the error text. It is resolved through Koin the
        // first time it is used.
        private val appFont: AppFont by inject()
        private lateinit var inputListener: ScreenInputEvent
        private lateinit var actionViewHolder: ScreenActionViewHolder

        // One list instance is kept for the life of the view and is cleared on every setup. The
        // decoration and the adapter receive this same instance, not a copy.
        private val recyclerViewItems: MutableList<ImageUploadAdapterListElement> = mutableListOf()
        // The layout is inflated without a parent and attached by hand in init.
        private val binding: ViewImageUploadInputBinding =
            ViewImageUploadInputBinding.inflate(LayoutInflater.from(context))

        init {
            addView(binding.root)
        }

        fun setup(
            imageUploadInputPart: ImageUploadInputPart,
            inputListener: ScreenInputEvent,
            actionViewHolder: ScreenActionViewHolder,
        ) {
            this.inputListener = inputListener
            this.actionViewHolder = actionViewHolder

            // Clearing first keeps a repeated setup call from appending a second copy of every
            // element.
            recyclerViewItems.clear()

            setupErrorMessage(imageUploadInputPart.margins)
            updateError(imageUploadInputPart)

            // Existing images are appended in their given order, so they end up after everything
            // that is later inserted at index 0.
            imageUploadInputPart.images?.forEach {
                recyclerViewItems.add(
                    ImageUploadAdapterListElement.Image(it.image, imageUploadInputPart.cellProperty),
                )
            }

            // The list is reversed and each item is inserted at index 0, which keeps the original
            // order at the front. For example, uploads [A, B] become [B, A]: B goes in at 0, then
            // A goes in at 0, giving [A, B, images...].
            imageUploadInputPart.uploadedImages.reversed().forEach { uploadedImage ->
                recyclerViewItems.add(
                    0,
                    ImageUploadAdapterListElement.UploadImage(
                        uploadedImageState = uploadedImage,
                        uploadingText = imageUploadInputPart.uploadButton?.uploadingText,
                        uploadingFailedText = imageUploadInputPart.uploadButton?.uploadingFailedText,
                        retryText = imageUploadInputPart.uploadButton?.uploadRetryText,
                        uploadInitiatedTracker = imageUploadInputPart.uploadButton?.uploadInitiatedTracker,
                        uploadFailedTracker = imageUploadInputPart.uploadButton?.uploadFailedTracker,
                        uploadDoneTracker = imageUploadInputPart.uploadButton?.uploadDoneTracker,
                        uploadRetryTracker = imageUploadInputPart.uploadButton?.uploadRetryClickedTracker,
                        uploadCancelledTracker = imageUploadInputPart.uploadButton?.uploadCancelledTracker,
                        clearable = imageUploadInputPart.uploadButton?.clearable ?: false,
                        cellProperty = imageUploadInputPart.cellProperty,
                        inputId = imageUploadInputPart.inputId,
                    ),
                )
            }

            // The horizontal margins are zeroed on the view itself and moved into the first and
            // last cell paddings below. This way the list can scroll right up to the view's edges.
            applyMargins(imageUploadInputPart.margins.copy(leading = 0, trailing = 0))

            imageUploadInputPart.bgColor?.let {
                setBackgroundColor(it.value)
            }

            // Only successful uploads and existing images count toward the limit, so pending or
            // failed uploads do not hide the button. For example, with maxUploads 3, one Success
            // and one image, 2 < 3, so the button is added.
            if (imageUploadInputPart.uploadedImages
                .filterIsInstance<ImageUploadInputPart.UploadedImageState.Success>()
                .size + (
                    imageUploadInputPart.images?.size
                        ?: 0
                ) < imageUploadInputPart.maxUploads &&
                imageUploadInputPart.uploadButton !=
                null
            ) {
                // Inserting at 0 places the button before all uploads and images. The endpoint is
                // rebuilt as a multipart call, using the configured url and body.
                recyclerViewItems.add(
                    0,
                    ImageUploadAdapterListElement.UploadButton(
                        inputId = imageUploadInputPart.inputId,
                        endpoint =
                            FlexHttpCall(
                                url = imageUploadInputPart.uploadButton.endpoint.url,
                                method = BaseHttpCall.Method.MULTIPART,
                                body = imageUploadInputPart.uploadButton.endpoint.body,
                            ),
                        uploadIcon = imageUploadInputPart.uploadButton.uploadIcon,
                        uploadText = imageUploadInputPart.uploadButton.uploadText,
                        backgroundColor = imageUploadInputPart.uploadButton.backgroundColor,
                        borderColor = imageUploadInputPart.uploadButton.borderColor,
                        uploadIconSize = imageUploadInputPart.uploadButton.uploadIconSize,
                        uploadClickedTracker = imageUploadInputPart.uploadButton.uploadClickedTracker,
                        uploadInitiatedTracker = imageUploadInputPart.uploadButton.uploadInitiatedTracker,
                        uploadDoneTracker = imageUploadInputPart.uploadButton.uploadDoneTracker,
                        uploadFailedTracker = imageUploadInputPart.uploadButton.uploadFailedTracker,
                        uploadCancelledTracker = imageUploadInputPart.uploadButton.uploadCancelledTracker,
                        cellProperty = imageUploadInputPart.cellProperty,
                        margins = imageUploadInputPart.margins,
                    ),
                )
            }

            // first() and last() need a non-empty list. With no images, no uploads and no button,
            // they throw NoSuchElementException. This step replaces the first cell's leading
            // padding with the part's leading margin.
            recyclerViewItems.first().run {
                cellProperty =
                    imageUploadInputPart.cellProperty.copy(
                        padding =
                            Padding(
                                imageUploadInputPart.cellProperty.padding.top,
                                imageUploadInputPart.cellProperty.padding.bottom,
                                imageUploadInputPart.margins.leading,
                                imageUploadInputPart.cellProperty.padding.trailing,
                            ),
                    )
            }

            // This sets the last cell's trailing padding to the trailing margin. When there is
            // only one element, first and last are the same object, so this assignment would
            // overwrite the leading value set above. The size check puts the margin back.
            recyclerViewItems.last().run {
                cellProperty =
                    imageUploadInputPart.cellProperty.copy(
                        padding =
                            Padding(
                                imageUploadInputPart.cellProperty.padding.top,
                                imageUploadInputPart.cellProperty.padding.bottom,
                                if (recyclerViewItems.size == 1) {
                                    imageUploadInputPart.margins.leading
                                } else {
                                    imageUploadInputPart.cellProperty.padding.leading
                                },
                                imageUploadInputPart.margins.trailing,
                            ),
                    )
            }

            binding.recyclerView.run {
                itemAnimator = DefaultItemAnimator()
                layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)

                // Old decorations are removed first, because setup can run again on the same view.
                // Without this, spacing from every earlier call would pile up.
                while (itemDecorationCount > 0) {
                    binding.recyclerView.removeItemDecorationAt(0)
                }

                // The spacing is converted from dp to pixels once per setup. The decoration reads
                // the live item list to decide the gaps between cells.
                addItemDecoration(
                    ImageUploadDecoration(
                        DpUtil.pxFromDp(
                            this.context,
                            imageUploadInputPart.cellProperty.spacing,
                        ),
                        recyclerViewItems,
                    ),
                )
                itemAnimator = DefaultItemAnimator()
                // A new adapter is created on every setup, so the rebuilt list is shown without
                // having to notify the old adapter of changes.
                adapter =
                    ImageUploadInputAdapter(
                        this@ImageUploadInputView,
                        recyclerViewItems,
                    )
            }
        }

        // Each cell's tag holds either the element it shows or a ready-made input action. The type
        // of the tag decides the branch. Clicks with a null view or any other tag are ignored.
        override fun onClick(v: View?) {
            if (v?.tag is ImageUploadAdapterListElement.UploadButton) {
                val inputAction =
                    v.tag as ImageUploadAdapterListElement.UploadButton

                // Tapping the upload button asks the input listener to open the image picker. It
                // passes the element's multipart endpoint and trackers through unchanged. Nothing
                // happens if the listener's inputEventListener is null.
                inputListener.inputEventListener?.requestAction(
                    ScreenInputEvent.InputAction.ImagePicker(
                        inputId = inputAction.inputId,
                        fileUploadEndpoint = inputAction.endpoint,
                        uploadClickedTracker = inputAction.uploadClickedTracker,
                        uploadInitiatedTracker = inputAction.uploadInitiatedTracker,
                        uploadFailedTracker = inputAction.uploadFailedTracker,
                        uploadDoneTracker = inputAction.uploadDoneTracker,
                        uploadCancelledTracker = inputAction.uploadCancelledTracker,
                    ),
                )
            } else if (v?.tag is ScreenInputEvent.InputAction.RetryFileUpload) {
                // Retry and remove tags already carry the full action, so they are passed on as
                // they are.
                inputListener.inputEventListener?.requestAction(
                    v.tag as ScreenInputEvent.InputAction.RetryFileUpload,
                )
            } else if (v?.tag is ScreenInputEvent.InputAction.RemoveImage) {
                inputListener.inputEventListener?.requestAction(
                    v.tag as ScreenInputEvent.InputAction.RemoveImage,
                )
            } else if (v?.tag is ImageUploadAdapterListElement.Image) {
                // Tapping an existing image goes through the screen action listener rather than
                // the input listener. The clicked view is sent along with a view-image action.
                actionViewHolder.actionListener?.onAction(
                    ActionEvent(
                        v,
                        ViewImageAction(
                            image = (v.tag as ImageUploadAdapterListElement.Image).image,
                        ),
                    ),
                )
            }
        }

        // Only the leading and trailing margins are copied onto the error text. These are the same
        // horizontal margins that the list moves into its cell paddings, so the error lines up
        // with the first cell.
        private fun setupErrorMessage(margins: Margins) {
            binding.errorMessage.run {
                typeface = appFont.regular
                setTextColor(ColorReference.alert)
                setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    13.0f,
                )
                applyMargins(
                    Margins(
                        leading = margins.leading,
                        trailing = margins.trailing,
                    ),
                )
            }
        }

        private fun updateError(part: ImageUploadInputPart) {
            // The message is shown only when the part is in an error state and also has error
            // text. Either condition on its own hides the message.
            if (part.isInErrorState && part.error != null) {
                binding.errorMessage.run {
                    text = part.error
                    visible()
                }
            } else {
                binding.errorMessage.gone()
            }
        }
    }

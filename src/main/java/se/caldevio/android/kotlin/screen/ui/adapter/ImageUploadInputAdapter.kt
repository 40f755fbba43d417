/*
 * Builds every cell of a photo upload row in code, with no layout files. onBindViewHolder first
 * resets and sizes the cell from the element's cell property, then fills it according to the
 * element's kind. Every holder wraps a plain FrameLayout, and its child views are rebuilt on each
 * bind rather than reused. Taps go through clickable, which tags the view, sends the optional
 * tracker event and then calls the shared listener; the listener tells taps apart by that tag,
 * which is an UploadButton or Image element, or a RetryFileUpload or RemoveImage input action.
 */
package se.caldevio.android.kotlin.screen.ui.adapter

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.extension.load
import se.caldevio.android.kotlin.screen.model.ImageUploadInputPart.UploadedImageState
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.util.DpUtil

/**
 * The cells of a photo upload row: the upload button, photos being uploaded and photos already
 * sent. A tap reaches [listener] with the tapped view's tag telling what to do: the button's or a
 * photo's element, or the input action (retry, remove) of an uploaded photo.
 */
class ImageUploadInputAdapter(
    private val listener: View.OnClickListener,
    private val items: List<ImageUploadAdapterListElement>
) : RecyclerView.Adapter<ImageUploadInputAdapter.CellViewHolder>() {

    override fun getItemCount(): Int = items.size

    /**
     * The view types keep a separate recycling pool for each kind; onCreateViewHolder ignores
     * them, because every cell starts as an empty FrameLayout.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ImageUploadAdapterListElement.UploadButton -> TYPE_BUTTON
        is ImageUploadAdapterListElement.UploadImage -> TYPE_UPLOAD
        is ImageUploadAdapterListElement.Image -> TYPE_IMAGE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CellViewHolder =
        CellViewHolder(FrameLayout(parent.context))

    override fun onBindViewHolder(holder: CellViewHolder, position: Int) {
        val element = items[position]
        // layout must run before the bind methods, because it removes the views, the click
        // listener and the tag left by the element this holder showed before.
        holder.layout(element)
        when (element) {
            is ImageUploadAdapterListElement.UploadButton -> holder.bindButton(element)
            is ImageUploadAdapterListElement.UploadImage -> holder.bindUpload(element)
            is ImageUploadAdapterListElement.Image -> holder.bindImage(element)
        }
    }

    inner class CellViewHolder(private val cell: FrameLayout) : RecyclerView.ViewHolder(cell) {
        private val context = cell.context

        private fun px(dp: Int) = DpUtil.pxFromDp(context, dp)

        /**
         * Sizes the cell and its content box from the element's cell property, and clears what an
         * earlier bind put in it.
         */
        fun layout(element: ImageUploadAdapterListElement) {
            val property = element.cellProperty
            cell.removeAllViews()
            cell.setOnClickListener(null)
            cell.tag = null
            // The padding comes in dp from the cell property, which the row may have changed for
            // the first and last cells.
            cell.setPadding(px(property.padding.leading), px(property.padding.top), px(property.padding.trailing), px(property.padding.bottom))
            // The outer size is the content size plus the padding, so padding never shrinks the
            // photo box; for example, a width of 100 dp with 8 dp leading and 0 trailing padding
            // gives px(100) + px(8).
            cell.layoutParams = RecyclerView.LayoutParams(
                px(property.size.width) + cell.paddingLeft + cell.paddingRight,
                px(property.size.height) + cell.paddingTop + cell.paddingBottom
            )
        }

        private fun box(element: ImageUploadAdapterListElement): FrameLayout = FrameLayout(context).apply {
            // The rounded background together with clipToOutline clips the photo and overlays to
            // the corner radius.
            background = GradientDrawable().apply { cornerRadius = px(element.cellProperty.cornerRadius).toFloat() }
            clipToOutline = true
            cell.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }

        private fun imageView(parent: FrameLayout) = ImageView(context).apply {
            // CENTER_CROP fills the whole box, cropping the photo rather than leaving empty bars.
            scaleType = ImageView.ScaleType.CENTER_CROP
            parent.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }

        /**
         * When a tracker event is given, it is sent before listener.onClick, and the listener
         * reads the tag set here to decide what the tap means.
         */
        private fun clickable(view: View, tag: Any, tracker: CustomStructuredEvent? = null) {
            view.tag = tag
            view.setOnClickListener { v ->
                tracker?.let { SnowplowTracker.get().track(it) }
                listener.onClick(v)
            }
        }

        fun bindImage(element: ImageUploadAdapterListElement.Image) {
            // The tag is the element itself, so the listener gets the RemoteImage to open.
            imageView(box(element)).load(element.image)
            clickable(cell, element)
        }

        fun bindButton(element: ImageUploadAdapterListElement.UploadButton) {
            val box = box(element)
            (box.background as GradientDrawable).apply {
                // Without a background colour the button uses the main surface colour; a 1 dp
                // border is drawn only when a border colour is given.
                setColor(element.backgroundColor?.value ?: ColorReference.surfaceBgMain)
                element.borderColor?.let { setStroke(px(1), it.value) }
            }
            val column = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
            }
            box.addView(column, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            // If uploadIconSize is null, each axis falls back to wrap content.
            element.uploadIcon?.let { icon ->
                val size = element.uploadIconSize
                ImageView(context).apply {
                    load(icon)
                    column.addView(this, LinearLayout.LayoutParams(
                        size?.let { px(it.width) } ?: LinearLayout.LayoutParams.WRAP_CONTENT,
                        size?.let { px(it.height) } ?: LinearLayout.LayoutParams.WRAP_CONTENT
                    ))
                }
            }
            element.uploadText?.let { text ->
                column.addView(TextView(context).apply {
                    this.text = text
                    gravity = Gravity.CENTER
                })
            }
            // The whole cell takes taps, tagged with the button element, which carries the
            // endpoint and trackers the listener needs.
            clickable(cell, element)
        }

        fun bindUpload(element: ImageUploadAdapterListElement.UploadImage) {
            val state = element.uploadedImageState
            val box = box(element)
            // Every state keeps the local file, and a stored photo keeps it inside uploadedImage,
            // so the preview always shows the local copy.
            val file = when (state) {
                is UploadedImageState.Uploading -> state.file
                is UploadedImageState.Failed -> state.file
                is UploadedImageState.Success -> state.uploadedImage.file
            }
            val image = imageView(box)
            // fit() waits until the image view is measured and then scales the photo to that size.
            Picasso.get().load(file).fit().centerCrop().into(image)

            val overlay = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
            }
            // Uploading shows a spinner and optional text, Failed shows an optional message and a
            // retry label, and Success adds nothing.
            when (state) {
                is UploadedImageState.Uploading -> {
                    overlay.addView(ProgressBar(context))
                    element.uploadingText?.let { overlay.addView(label(it)) }
                }
                is UploadedImageState.Failed -> {
                    element.uploadingFailedText?.let { overlay.addView(label(it)) }
                    element.retryText?.let { text ->
                        val retry = label(text)
                        overlay.addView(retry)
                        // Only the retry label takes taps, tagged with a RetryFileUpload for this
                        // photo's id and sending the retry tracker.
                        clickable(retry, ScreenInputEvent.InputAction.RetryFileUpload(element.inputId, state.id), element.uploadRetryTracker)
                    }
                }
                is UploadedImageState.Success -> Unit
            }
            // An empty overlay, as on success or on a failure with no texts, is not added, so
            // nothing covers the photo.
            if (overlay.childCount > 0) {
                box.addView(overlay, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            }

            // The remove tap is tagged with a RemoveImage for this photo's id; the cancel tracker
            // is passed only while the photo is Uploading, and otherwise no event is sent.
            if (element.clearable) {
                // Removing a photo that is still uploading cancels its upload.
                val cancelTracker = element.uploadCancelledTracker.takeIf { state is UploadedImageState.Uploading }
                ImageView(context).apply {
                    setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
                    // A 24 dp icon pinned to the box's top end corner, added last so it lies above
                    // the photo and the overlay.
                    box.addView(this, FrameLayout.LayoutParams(px(24), px(24), Gravity.TOP or Gravity.END))
                    clickable(this, ScreenInputEvent.InputAction.RemoveImage(element.inputId, state.id), cancelTracker)
                }
            }
        }

        private fun label(text: String) = TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            // The inverse text colour keeps the labels readable over the photo.
            setTextColor(ColorReference.textInverse)
        }
    }

    /**
     * These constants only tell the kinds apart in getItemViewType.
     */
    private companion object {
        const val TYPE_BUTTON = 0
        const val TYPE_UPLOAD = 1
        const val TYPE_IMAGE = 2
    }
}

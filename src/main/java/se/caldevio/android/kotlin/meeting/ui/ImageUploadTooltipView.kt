/*
 * Builds a row of three child views in code: a 40 dp center-cropped thumbnail, a 24 dp spinner and
 * a wrap-content text. The caller drives the row through set with one of three upload statuses.
 * Each status carries its file, so every call reloads the thumbnail from that file before the when
 * branch chooses the spinner's visibility and the localized text key.
 */
package se.caldevio.android.kotlin.meeting.ui

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import java.io.File
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.util.DpUtil
import se.caldevio.android.utils.Language

/**
 * The tooltip over the meeting video that tells how the latest photo upload goes: the photo's
 * thumbnail, a spinner while it uploads, and a line of text for its state.
 */
class ImageUploadTooltipView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Each subclass carries the file whose thumbnail is shown, and set chooses the spinner state
     * and text by which subclass it gets.
     */
    sealed class ImageUploadStatus(val file: File) {
        class Uploading(file: File) : ImageUploadStatus(file)
        class Failed(file: File) : ImageUploadStatus(file)
        class Complete(file: File) : ImageUploadStatus(file)
    }

    /**
     * DpUtil converts dp to pixels, so the 40 dp square keeps its size across screen densities,
     * and CENTER_CROP fills the square by cropping the photo instead of stretching it.
     */
    private val thumbnail = ImageView(context).apply {
        val size = DpUtil.pxFromDp(context, 40)
        layoutParams = LayoutParams(size, size)
        scaleType = ImageView.ScaleType.CENTER_CROP
    }
    private val spinner = ProgressBar(context).apply {
        val size = DpUtil.pxFromDp(context, 24)
        // The 8 dp start margin spaces the spinner from the thumbnail.
        layoutParams = LayoutParams(size, size).apply { marginStart = DpUtil.pxFromDp(context, 8) }
    }
    private val message = TextView(context).apply {
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            marginStart = DpUtil.pxFromDp(context, 8)
        }
    }

    /**
     * Children are added in this order, so from start to end they read thumbnail, spinner, text;
     * CENTER_VERTICAL lines up the smaller spinner and the text with the 40 dp thumbnail.
     */
    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(thumbnail)
        addView(spinner)
        addView(message)
    }

    /**
     * Shows [status]: the spinner only while uploading; the photo of the status's file each time.
     */
    fun set(status: ImageUploadStatus) {
        // The image is reloaded from the file on every call, even when only the status changed for
        // the same photo.
        thumbnail.setImageURI(Uri.fromFile(status.file))
        when (status) {
            is ImageUploadStatus.Uploading -> {
                spinner.visible()
                message.text = Language.getString("meeting_room_photo_upload_uploading")
            }
            is ImageUploadStatus.Failed -> {
                spinner.gone()
                message.text = Language.getString("meeting_room_photo_upload_failed")
            }
            is ImageUploadStatus.Complete -> {
                spinner.gone()
                message.text = Language.getString("meeting_room_photo_upload_complete")
            }
        }
    }
}

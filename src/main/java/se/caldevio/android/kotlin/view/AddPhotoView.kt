/*
 * A grid puts each cell in one of three looks by calling displayAsAddPhoto, setupPhoto or
 * displayBlank. Each of these sets the background and the visibility of all four children, so the
 * last call decides the whole look and a reused cell carries nothing over.
 */
package se.caldevio.android.kotlin.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.events.StateEvent
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.res.drawable.DynamicDrawable
import se.caldevio.android.kotlin.survey.question.model.graph.photo.Photo
import se.caldevio.android.kotlin.util.image.ImageUtil

/**
 * One cell of a photo grid: an add cell (bordered, with the add label), a photo with its upload
 * state (a spinner while it uploads, dimmed with an error mark when it failed), or blank.
 */
class AddPhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), KoinComponent {

    private val dynamicDrawable: DynamicDrawable by inject()

    /**
     * Property initialisers and init blocks run in source order, so this inflate must stay above
     * the findViewById fields below it, or those lookups would find no views.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_add_photo, this, true)
    }

    private val photoImageView: ImageView = findViewById(R.id.photoImageView)
    private val addPhotoTextView: TextView = findViewById(R.id.addPhotoTextView)
    private val progressBar: ProgressBar = findViewById(R.id.progressBar)
    private val errorImageView: ImageView = findViewById(R.id.errorImageView)

    init {
        addPhotoTextView.setTextColor(ColorReference.primary)
    }

    fun displayAsAddPhoto() {
        background = dynamicDrawable.photoButtonBorder()
        // The image is cleared, not only hidden, so a reused cell drops its old bitmap.
        photoImageView.setImageDrawable(null)
        photoImageView.visibility = View.GONE
        addPhotoTextView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        errorImageView.visibility = View.GONE
    }

    /**
     * Shows the photo (its thumbnail once made, else the file read at width x height) and its
     * upload state.
     */
    fun setupPhoto(photo: Photo, width: Int, height: Int) {
        // Clearing the background removes the add cell's border when the cell is reused for a
        // photo.
        background = null
        addPhotoTextView.visibility = View.GONE
        photoImageView.visibility = View.VISIBLE
        val thumbnail = photo.thumbnail
        // A ready thumbnail is used first. Otherwise the file at photo.uri is decoded at the given
        // size, through the encrypted path when isEncrypted is set.
        when {
            thumbnail != null -> photoImageView.setImageBitmap(thumbnail)
            photo.isEncrypted -> ImageUtil.setEncryptedImageFromUri(photoImageView, photo.uri, width, height)
            else -> ImageUtil.setImageFromUri(photoImageView, photo.uri, width, height)
        }
        progressBar.visibility = if (photo.state == StateEvent.State.LOADING) View.VISIBLE else View.GONE
        val failed = photo.state == StateEvent.State.ERROR
        errorImageView.visibility = if (failed) View.VISIBLE else View.GONE
        // A failed upload dims the photo to half opacity under the error mark; every other state
        // draws it fully.
        photoImageView.alpha = if (failed) 0.5f else 1f
    }

    fun displayBlank() {
        background = null
        photoImageView.setImageDrawable(null)
        photoImageView.visibility = View.GONE
        addPhotoTextView.visibility = View.GONE
        progressBar.visibility = View.GONE
        errorImageView.visibility = View.GONE
    }
}

/*
 * Shows one photo slot as a row. setup writes the title and the add-cell text, then either
 * setupPhoto or displayAsAddPhoto decides which cell shows. Both of those copy titleTextView's
 * current text into the frame's contentDescription, so setup must run first. Clicks are not
 * handled here: the frame and the remove button get the caller's listener and a tag, and the
 * listener tells them apart by that tag. A recycled holder may have shown the other state, so each
 * of the two methods sets every visibility, tag and listener it uses.
 */
package se.caldevio.android.kotlin.survey.question.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.survey.question.model.graph.photo.Photo
import se.caldevio.android.kotlin.util.image.ImageUtil

/**
 * One photo slot of a taggable-photos page: the slot's title, then its photo (with a remove
 * button, and a check once uploaded) or an add cell. The page's click listener tells the cells
 * apart by the tags given here.
 */
class QuestionTaggablePhotosViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView), KoinComponent {

    private val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
    private val photoFrame: View = itemView.findViewById(R.id.photoFrame)
    private val photoImageView: ImageView = itemView.findViewById(R.id.photoImageView)
    private val uploadTextView: TextView = itemView.findViewById(R.id.uploadTextView)
    private val removeButton: ImageButton = itemView.findViewById(R.id.removeButton)
    private val checkImageView: ImageView = itemView.findViewById(R.id.checkImageView)
    private val divider: View = itemView.findViewById(R.id.divider)
    private val appFont: AppFont by inject()

    /**
     * The photo is requested square, at most this wide.
     */
    private val reqWidth = itemView.resources.getDimensionPixelSize(R.dimen.thumbnail_max_width)

    init {
        titleTextView.typeface = appFont.semiBold
        titleTextView.setTextColor(ColorReference.textHeadline)
        uploadTextView.typeface = appFont.semiBold
        uploadTextView.setTextColor(ColorReference.primary)
        divider.setBackgroundColor(ColorReference.dividerLine)
    }

    fun setup(title: String, uploadText: String, showDivider: Boolean) {
        titleTextView.text = title
        uploadTextView.text = uploadText
        divider.visibility = if (showDivider) View.VISIBLE else View.GONE
    }

    /**
     * Neither setupPhoto nor displayAsAddPhoto touches the check, so it keeps whatever this call
     * last set.
     */
    fun showCheckBox(show: Boolean) {
        checkImageView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Shows the slot's photo (its thumbnail once made, else the file): tapping it carries
     * handleTag, the remove button removeTag.
     */
    fun setupPhoto(photo: Photo, removeTag: Any, handleTag: Any, listener: View.OnClickListener) {
        photoFrame.tag = handleTag
        photoFrame.setOnClickListener(listener)
        photoFrame.contentDescription = titleTextView.text
        removeButton.tag = removeTag
        removeButton.setOnClickListener(listener)
        removeButton.visibility = View.VISIBLE
        uploadTextView.visibility = View.GONE
        photoImageView.visibility = View.VISIBLE
        // Read once into a local so that the null check and setImageBitmap see the same value.
        val thumbnail = photo.thumbnail
        if (thumbnail != null) {
            photoImageView.setImageBitmap(thumbnail)
        } else if (photo.isEncrypted) {
            ImageUtil.setEncryptedImageFromUri(photoImageView, photo.uri, reqWidth, reqWidth)
        } else {
            ImageUtil.setImageFromUri(photoImageView, photo.uri, reqWidth, reqWidth)
        }
    }

    /**
     * Shows the add cell of an empty slot; tapping it carries addTag.
     */
    fun displayAsAddPhoto(addTag: Any, listener: View.OnClickListener) {
        photoFrame.tag = addTag
        photoFrame.setOnClickListener(listener)
        // For title "Front" and upload text "Add photo", this reads "Front, Add photo".
        photoFrame.contentDescription = "${titleTextView.text}, ${uploadTextView.text}"
        // Clearing the tag and the listener keeps a recycled row from sending a remove for a photo
        // it no longer shows.
        removeButton.tag = null
        removeButton.setOnClickListener(null)
        removeButton.visibility = View.GONE
        // Replaces any earlier bitmap before the view is hidden, so the hidden view no longer
        // holds the previous slot's photo.
        photoImageView.setImageResource(R.drawable.none)
        photoImageView.visibility = View.GONE
        uploadTextView.visibility = View.VISIBLE
    }

    companion object {
        const val VIEW_TYPE = 18

        fun create(parent: ViewGroup): QuestionTaggablePhotosViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_question_taggable_photos, parent, false)
            return QuestionTaggablePhotosViewHolder(view)
        }
    }
}

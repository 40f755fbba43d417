/*
 * Shows one cell of a photo grid as an add-photo button, as an existing photo with a remove
 * button, or as a blank cell. Each mode writes a different marker object into the row's tag, and
 * the photo mode also tags the remove button, so click handling can tell the modes apart by type.
 * create inflates the binding and sets the localized add-photo label, and the constructor sets
 * that label's font.
 */
package se.caldevio.android.kotlin.survey.question.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.databinding.ViewHolderQuestionPhotoBinding
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.survey.question.model.graph.photo.Photo
import se.caldevio.android.kotlin.survey.question.ui.fragment.PhotoQuestionFragment
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.view.AddPhotoView

class QuestionPhotoViewHolder private constructor(
    val binding: ViewHolderQuestionPhotoBinding
) : RecyclerView.ViewHolder(binding.root), KoinComponent {

    private val removeButton: ImageButton = itemView.findViewById(R.id.removeButton)
    internal val addPhotoView: AddPhotoView = binding.addPhotoView
    private val appFont: AppFont by inject()
    /**
     * Used as both the width and the height bound when loading a thumbnail, so photos are
     * requested within a square of this size.
     */
    private val reqWidth = itemView.resources.getDimensionPixelSize(R.dimen.thumbnail_max_width)

    init {
        val addPhotoTextView =
            binding.addPhotoView.findViewById<TextView>(R.id.addPhotoTextView)
        addPhotoTextView.typeface = appFont.semiBold
    }

    fun displayAsAddPhoto(contentDescription: String?) {
        // Clears the remove listener so a recycled cell that previously showed a photo no longer
        // triggers removal.
        removeButton.setOnClickListener(null)
        itemView.tag = PhotoQuestionFragment.AddPhoto()
        addPhotoView.displayAsAddPhoto()
        // The delegate is installed only when a description is given; it announces that
        // description followed by the add-photo label, read at the time of announcement.
        if (contentDescription != null) {
            ViewCompat.setAccessibilityDelegate(
                addPhotoView,
                object : AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfoCompat
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        // Reported as a Button so screen readers announce the cell as actionable.
                        info.className = Button::class.java.getName()
                        info.contentDescription =
                            "$contentDescription, ${addPhotoView.findViewById<TextView>(
                                R.id.addPhotoTextView
                            ).text}"
                    }
                }
            )
        }
    }

    fun setupPhoto(photo: Photo, listener: View.OnClickListener) {
        // The row and the remove button carry the same photo in different wrapper types, so a
        // handler can tell acting on the photo apart from removing it.
        itemView.tag = PhotoQuestionFragment.HandlePhoto(photo)
        removeButton.tag = PhotoQuestionFragment.RemovePhoto(photo)
        removeButton.setOnClickListener(listener)
        addPhotoView.setupPhoto(photo, reqWidth, reqWidth)
    }

    fun displayBlank() {
        addPhotoView.displayBlank()
    }

    /**
     * The companion is its own KoinComponent, so the static create can fetch localized strings
     * without a holder instance.
     */
    companion object : KoinComponent {
        private val language: Language by inject()
        const val VIEW_TYPE = 40

        fun create(parent: ViewGroup): QuestionPhotoViewHolder {
            val binding = ViewHolderQuestionPhotoBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)
            val addPhotoTextView =
                binding.addPhotoView.findViewById<TextView>(R.id.addPhotoTextView) as TextView
            // Set once at inflation, so a recycled holder keeps the text it was created with.
            addPhotoTextView.text = language.getString("add_photo")

            return QuestionPhotoViewHolder(
                binding
            )
        }
    }
}

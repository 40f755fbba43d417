/*
 * Shows a photo question as a grid: a title row, one cell per photo, an add cell while fewer than
 * maxPhotos are present, and an optional disclaimer row last. New images come from the system
 * photo picker or from the camera result in onActivityResult. Both are prepared on an IO thread
 * and delivered on the main thread to handlePhotoEvent, which updates the PhotoQuestion and
 * redraws the whole list. Cell clicks go to onClick, which reads an AddPhoto, RemovePhoto or
 * HandlePhoto tag from the clicked view to add, remove, open or retry a photo. Every row is
 * recomputed from the current question on each adapter call, so mutating the question must be
 * followed by notifyDataSetChanged.
 */
package se.caldevio.android.kotlin.survey.question.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import kotlin.math.min

import se.caldevio.android.R
import se.caldevio.android.databinding.FragmentQuestionBinding
import se.caldevio.android.kotlin.activity.ViewImageActivity
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.events.StateEvent
import se.caldevio.android.managers.PhotoManager
import se.caldevio.android.kotlin.photo.PhotoState
import se.caldevio.android.kotlin.survey.question.model.graph.photo.Photo
import se.caldevio.android.kotlin.survey.question.model.graph.photo.PhotoQuestion
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionDisclaimerViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionPhotoViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTitleViewHolder
import se.caldevio.android.kotlin.util.image.ImageUtil
import se.caldevio.android.kotlin.view.adapter.StableIdAdapter

class PhotoQuestionFragment : QuestionFragment(), View.OnClickListener {

    /**
     * Registered in onCreate and launched from onClick when the user picks the gallery option from
     * the upload prompt.
     */
    private lateinit var pickVisualMedia: ActivityResultLauncher<PickVisualMediaRequest>

    private var _binding: FragmentQuestionBinding? = null

    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    private val binding get() = _binding!!

    /**
     * Recomputed on every read, so the row layout follows the question's current disclaimer.
     */
    private val hasDisclaimer: Boolean
        get() = photoQuestion()?.questionTextDisclaimer != null

    /**
     * Resolved on first use in onCreateView, when resources are available, then cached for the
     * fragment's lifetime.
     */
    private val photoGridSpans: Int by lazy {
        resources.getInteger(R.integer.photo_grid_spans)
    }

    /**
     * A single adapter outlives view recreation; it holds no data of its own and reads
     * photoQuestion() each time.
     */
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registration happens in onCreate because activity-result launchers must be registered
        // before the fragment is started.
        pickVisualMedia = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            // Callback is invoked after the user selects a media item or closes the
            // photo picker.
            when(uri) {
                // A null uri means the picker was closed without a selection, so nothing changes.
                null -> {}
                else -> {
                    // The image is handled off the main thread, but results are observed on the
                    // main thread because handlePhotoEvent touches the adapter. The subscription
                    // is tracked in compositeDisposable.
                    compositeDisposable.add(ImageUtil.handleSelectPicture(requireContext(), uri)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({ handlePhotoEvent(it) }, { err ->
                                err.message?.let {
                                    // Errors whose message is null are dropped without a dialog.
                                    displayError(language.getString("error"), it)
                                }
                            }))
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentQuestionBinding.inflate(inflater, container, false)

        // Spanner makes photo cells one span wide and the other rows full width.
        val manager = GridLayoutManager(binding.root.context, photoGridSpans).apply {
            spanSizeLookup = Spanner()
        }

        binding.recyclerView.layoutManager = manager
        binding.recyclerView.adapter = adapter
        // Only the horizontal padding is replaced; the existing top and bottom padding are kept.
        binding.recyclerView.setPadding(resources.getDimension(R.dimen.standard_vl_margin).toInt(), binding.recyclerView.paddingTop, resources.getDimension(R.dimen.standard_vl_margin).toInt(), binding.recyclerView.paddingBottom)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // The question may have changed while the fragment was paused, so it is synced and every
        // row is rebound.
        photoQuestion()?.sync()
        adapter.notifyDataSetChanged()
    }

    private fun onPhotoEvent(event: PhotoState) {
        // The list is only redrawn, and the error toast only shown, when update reports that the
        // event changed the question.
        if (photoQuestion()?.update(event) == true) {
            adapter.notifyDataSetChanged()
            if (event.state == StateEvent.State.ERROR) {
                displayErrorToast()
            }
        }
    }

    private fun onAddPhotoEvent(event: PhotoState.Add) {
        photoQuestion()?.add(event.uri)
        adapter.notifyDataSetChanged()
    }

    private fun onThumbnailEvent(event: PhotoState.Thumbnail) {
        // Thumbnail events arriving when the question is not a PhotoQuestion are ignored.
        val question = photoQuestion() ?: return
        question.thumbnail(event)

        adapter.notifyDataSetChanged()
    }

    // View types: 0 = title, 30 = disclaimer, 40 = photo
    inner class Spanner : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int = when (adapter.getItemViewType(position)) {
            40 -> 1
            30, 0 -> photoGridSpans
            else -> photoGridSpans
        }
    }

    /**
     * Position is the photo index, already shifted past the title row. Indexes below photos.size
     * show a photo, an index equal to maxPhotos shows a blank cell, and any other index shows the
     * add cell.
     */
    fun bindPhoto(holder: QuestionPhotoViewHolder, position: Int) {
        val question = photoQuestion() ?: return

        holder.itemView.setOnClickListener(this)

        when {
            position < question.photos.size -> {
                holder.setupPhoto(question.photos[position], this)
            }
            position == question.maxPhotos -> {
                holder.displayBlank()
            }
            else -> {
                holder.displayAsAddPhoto(question.title)
            }
        }
    }

    override fun bindTitle(holder: QuestionTitleViewHolder) {
        val question = photoQuestion()
        holder.setup(question?.title, question?.subtitle, 0)
    }

    /**
     * Null when the question is missing or of another type; each caller here handles that null.
     */
    fun photoQuestion(): PhotoQuestion? = question as? PhotoQuestion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful TAKE_PHOTO result is handled; it goes through the same Rx path and
        // handlePhotoEvent as picked images.
        if (resultCode == Activity.RESULT_OK && requestCode == ImageUtil.TAKE_PHOTO) {
            compositeDisposable.add(ImageUtil.handleTakePhoto()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ handlePhotoEvent(it) }, { err ->
                    err.message?.let {
                        displayError(language.getString("error"), it)
                    }
                }))
        }
    }

    /**
     * Add and Thumbnail events have dedicated handlers; every other PhotoState goes through the
     * generic update in onPhotoEvent.
     */
    fun handlePhotoEvent(event: PhotoState) = when (event) {
        is PhotoState.Add -> onAddPhotoEvent(event)
        is PhotoState.Thumbnail -> onThumbnailEvent(event)
        else -> onPhotoEvent(event)
    }

    private fun displayError(title: String, message: String, buttonText: String = language.getString("cancel")) {
        SimpleDialogFragment.show(childFragmentManager, "survey_dialog_error", title, message, buttonText)
    }

    inner class Adapter: StableIdAdapter<RecyclerView.ViewHolder>() {

        /**
         * Ids follow the item layout: 0 is the title, then photos keyed by uri, then "add", and
         * the disclaimer last.
         */
        override fun getStringId(position: Int): String {
            // Example with two photos, room for more and a disclaimer: ids are title, first uri,
            // second uri, add, disclaimer. Uri strings keep photo ids stable when the list is
            // redrawn.
            when (position) {
                0 -> return "title"
                else -> {
                    if (hasDisclaimer && position == itemCount - 1) return "disclaimer"
                    val index = position - 1
                    val pQuestion = photoQuestion() ?: return "none"

                    if (index < pQuestion.photos.size) {
                        return pQuestion.photos[index].uri.toString()
                    } else {
                        return "add"
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                40 -> QuestionPhotoViewHolder.create(parent)
                30 -> QuestionDisclaimerViewHolder.create(parent)
                else -> QuestionTitleViewHolder.create(parent)
            }
        }

        /**
         * Example: maxPhotos 3, one photo, title and disclaimer set gives 1 photo + 1 add cell + 1
         * title + 1 disclaimer = 4 rows. At the limit the add cell is left out.
         */
        override fun getItemCount(): Int {
            val photosCount = photoQuestion()?.photos?.size ?: 0
            val maxPhotos = photoQuestion()?.maxPhotos ?: 0
            var count = min(photosCount, maxPhotos)
            if (photoQuestion() != null && count < photoQuestion()?.maxPhotos ?: 0) {
                count += 1
            } // one is plus, add

            if (photoQuestion()?.title != null) {
                count++
            }

            if (photoQuestion()?.questionTextDisclaimer != null) {
                count++
            }

            return count
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is QuestionPhotoViewHolder -> {
                    // Subtracts the title row so bindPhoto receives the photo index.
                    bindPhoto(holder, position - 1)
                }
                is QuestionDisclaimerViewHolder -> {
                    holder.bind(photoQuestion()?.questionTextDisclaimer, {
                        // Disclaimer navigation is forwarded only when the parent fragment
                        // implements Interaction; otherwise it is ignored.
                        if (parentFragment is Interaction) {
                            val interaction:Interaction = parentFragment as Interaction
                            interaction.handleFlexNavigation(it)
                        }
                    }, 0)
                }
                is QuestionTitleViewHolder -> {
                    bindTitle(holder)
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when {
                // Position 0 is always the title type, the last row is the disclaimer only when
                // one exists, and every other row uses the photo type 40.
                position == 0 -> 0
                hasDisclaimer && position == itemCount - 1 -> 30
                else -> 40
            }
        }
    }

    override fun onClick(v: View?) {
        // Clicks on views without a tag are ignored; the tag type selects the action.
        val tag = v?.tag ?: return
        when (tag) {
            is AddPhoto -> {
                // The upload prompt only opens while the question accepts more photos, and this
                // callback acts only on SELECT_PICTURE, launching the image-only picker.
                if (photoQuestion()?.canAdd() == true) {
                    ImageUtil.promptImageUpload(this) { requestCode ->
                        if (requestCode == ImageUtil.SELECT_PICTURE) {
                            // Launch the photo picker and let the user choose only images.
                            pickVisualMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        }
                    }
                }
            }
            is RemovePhoto -> removePhoto(tag.photo)
            is HandlePhoto -> handlePhoto(tag.photo)
        }
    }

    private fun removePhoto(photo: Photo) {
        photoQuestion()?.remove(photo)
        adapter.notifyDataSetChanged()
    }

    private fun handlePhoto(photo: Photo) {
        // Successful photos open in ViewImageActivity with their encryption flag, failed ones are
        // retried with retry failures logged, and photos in any other state do nothing on click.
        when (photo.state) {
            StateEvent.State.SUCCESS -> activity?.let {
                it.startActivity(ViewImageActivity.intent(it, photo.uri, photo.isEncrypted)) }

            StateEvent.State.ERROR ->
                PhotoManager.retry(context, photo)
                    .subscribe({ }, { RemoteLog.e(TAG, "Uploading photo retry did not work", it) })

            else -> {}
        }
    }

    private fun displayErrorToast() {
        Toast.makeText(activity, language.getString("image_upload_failed"), Toast.LENGTH_LONG).show()
    }

    companion object {
        fun newInstance(): QuestionFragment = PhotoQuestionFragment()

    }

    /**
     * Tag objects set on cell views to tell onClick which action and photo a click refers to.
     */
    class HandlePhoto(val photo: Photo)

    class AddPhoto

    class RemovePhoto(val photo: Photo)
}

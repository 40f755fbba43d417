/*
 * Shows a taggable-photos survey question as a RecyclerView list: a title row at position 0, one
 * row per photo slot, and a disclaimer row at the end when the question has one. Each photo row
 * tags its clickable views with AddPhoto, HandlePhoto or RemovePhoto, and onClick dispatches on
 * that tag. Adding a photo remembers the tapped position, opens the image-source prompt, and the
 * picker or camera result comes back as a PhotoState stream that handlePhotoEvent routes into the
 * question model before rebinding rows. Slot indexes and adapter positions differ by one because
 * of the title row, and each conversion goes through photoSlotIndexForPosition or
 * positionForPhotoSlotIndex.
 */
package se.caldevio.android.kotlin.survey.question.ui.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

import se.caldevio.android.R
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.events.StateEvent
import se.caldevio.android.managers.PhotoManager
import se.caldevio.android.kotlin.photo.PhotoState
import se.caldevio.android.kotlin.survey.question.model.graph.photo.Photo
import se.caldevio.android.kotlin.survey.question.model.graph.taggablephotos.GraphTaggablePhotosQuestion
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionDisclaimerViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTaggablePhotosViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTitleViewHolder
import se.caldevio.android.kotlin.util.ToolbarUtil
import se.caldevio.android.kotlin.util.image.ImageUtil
import se.caldevio.android.kotlin.view.adapter.StableIdAdapter

/**
 * The fragment itself is the click listener handed to every photo row, so the action taken depends
 * only on the tag object set on the clicked view.
 */
class TaggablePhotosQuestionFragment : QuestionFragment(), View.OnClickListener {

    companion object {

        // CONSTRUCTOR

        fun newInstance(): QuestionFragment = TaggablePhotosQuestionFragment()
    }

    // Photo picker launcher, registered in onCreate and launched from addPhoto
    private lateinit var pickVisualMedia: ActivityResultLauncher<PickVisualMediaRequest>

    // METHODS

    override fun onCreate(savedInstanceState: Bundle?) {
        // The launcher is registered here because the Activity Result API requires registration
        // before the fragment reaches STARTED; registering inside addPhoto would throw.
        super.onCreate(savedInstanceState)
        // Register the photo picker result callback
        pickVisualMedia = registerForActivityResult(
            ActivityResultContracts.PickVisualMedia()
        ) { uri: Uri? ->
            if (uri == null) return@registerForActivityResult
            // A null URI from a dismissed picker returns early; otherwise the image is processed
            // on the io scheduler and observed on the main thread so handlePhotoEvent can touch
            // the adapter, and the subscription is held in compositeDisposable.
            compositeDisposable.add(
                ImageUtil.handleSelectPicture(requireContext(), uri)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { handlePhotoEvent(it) },
                        {
                            // Errors whose message is null produce no dialog and are dropped.
                            it.message?.let {
                                displayError(language.getString("error"), it)
                            }
                        }
                    )
            )
        }
    }

    override fun onResume() {
        super.onResume()

        // Resyncs the model each time the fragment resumes, including on return from the picker or
        // camera; nothing happens if the question is another type.
        taggablePhotosQuestion()?.sync()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with attachToRoot false because the fragment manager adds the
        // view; the adapter field outlives the view, so a recreated view reuses the same adapter.
        val view = inflater.inflate(R.layout.fragment_question, container, false)
        val recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@TaggablePhotosQuestionFragment.adapter
        }

        return view
    }

    fun taggablePhotosQuestion() : GraphTaggablePhotosQuestion? {
        // The as? cast gives null for any other question type, which turns every caller below into
        // a no-op.
        return question as? GraphTaggablePhotosQuestion
    }

    // OnClickListener implementation

    data class AddPhoto(val position: Int)
    data class HandlePhoto(val position: Int)
    data class RemovePhoto(val position: Int)

    override fun onClick(view: View?) {
        /**
         * Views without a tag are ignored, and a tag of any other type matches no branch.
         */
        val tag = view?.tag ?: return
        when (tag) {
            is AddPhoto -> addPhoto(tag.position)
            is HandlePhoto -> handlePhoto(tag.position)
            is RemovePhoto -> removePhoto(tag.position)
        }
    }

    /**
     * Read fresh on each access, so the adapter always reflects the current question's disclaimer.
     */
    private val hasDisclaimer : Boolean get() = taggablePhotosQuestion()?.questionTextDisclaimer != null

    // PHOTO

    private var positionCurrentImageBeingAdded : Int? = null

    private fun addPhoto(position: Int) {
        // Stored before the prompt because the photo arrives later through a separate callback;
        // onAddPhotoEvent reads and clears it.
        positionCurrentImageBeingAdded = position
        // Prompt for the image source
        ImageUtil.promptImageUpload(this) { option ->
            when (option) {
                // Only SELECT_PICTURE is acted on; any other choice from the prompt does nothing here.
                ImageUtil.SELECT_PICTURE -> {
                    // Launch the photo picker and let the user choose only images.
                    pickVisualMedia.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }
            }
        }
    }

    /**
     * Camera path: handleTakePhoto takes no arguments, so the Intent data is never read and
     * ImageUtil supplies the captured image itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result with request code TAKE_PHOTO is handled here; cancelled or other
        // results leave positionCurrentImageBeingAdded set until a later Add event uses it.
        if (resultCode == Activity.RESULT_OK && requestCode == ImageUtil.TAKE_PHOTO) {
            // Got image
            compositeDisposable.add(
                ImageUtil.handleTakePhoto()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { handlePhotoEvent(it) },
                        {
                            it.message?.let {
                                displayError(language.getString("error"), it)
                            }
                        }
                    )
            )
        }
    }

    private fun handlePhotoEvent(event: PhotoState) {
        // Add inserts the photo into the remembered slot, Thumbnail updates preview data and
        // rebinds everything, and every other state goes to onPhotoEvent.
        when (event) {
            is PhotoState.Add -> {
                onAddPhotoEvent(event)
            }
            is PhotoState.Thumbnail -> {
                onThumbnailEvent(event)
            }
            else -> {
                onPhotoEvent(event)
            }
        }
    }

    /**
     * The default button text is looked up on each call, not once.
     */
    private fun displayError(title: String, message: String, buttonText: String = language.getString("cancel")) {
        SimpleDialogFragment.show(childFragmentManager, "survey_dialog_error", title, message, buttonText)
    }

    /**
     * Tapping an existing photo acts only when its state is ERROR, in which case the upload is
     * retried; success is ignored and a failed retry is only logged remotely.
     */
    private fun handlePhoto(position: Int) {
        taggablePhotosQuestion()?.let {
            val photoSlotIndex = photoSlotIndexForPosition(position)
            val slot = it.photoSlots[photoSlotIndex]
            slot.photo?.let {
                if (it.state == StateEvent.State.ERROR) {
                    PhotoManager.retry(context, it).subscribe(
                        {},
                        {
                            RemoteLog.e(TAG, "Uploading photo retry did not work", it)
                        }
                    )
                }
            }
        }
    }

    private fun removePhoto(position: Int) {
        taggablePhotosQuestion()?.let{
            it.removePhoto(photoSlotIndexForPosition(position))
            // Only the tapped row is rebound, since removing a photo changes that single slot.
            adapter.notifyItemChanged(position)
        }
    }

    private fun displayErrorToast() {
        // The toast sits at the top, pushed down by the toolbar height so it appears below the
        // toolbar.
        Toast.makeText(
            activity,
            language.getString("image_upload_failed"),
            Toast.LENGTH_LONG
        ).apply { setGravity(Gravity.TOP, 0, ToolbarUtil.getHeight(activity)) }.show()
    }

    private fun onPhotoEvent(event: PhotoState) {
        taggablePhotosQuestion()?.let {
            // update returns the affected slot index or null; with null nothing is rebound and no
            // toast is shown, and slot 2 rebinds position 3.
            it.update(event)?.let {
                val slotIndex = it.toInt()
                adapter.notifyItemChanged(positionForPhotoSlotIndex(slotIndex))

                if (event.state == StateEvent.State.ERROR) {
                    displayErrorToast()
                }
            }
        }
    }

    private fun onAddPhotoEvent(event: PhotoState.Add) {
        // With no pending add, the Add event is ignored; after use the position is cleared so a
        // later Add cannot fill the same slot again. Tapping position 3 puts the photo in slot 2
        // and rebinds row 3.
        positionCurrentImageBeingAdded?.let {
            val position = it

            taggablePhotosQuestion()?.addPhoto(
                Photo(event.uri),
                photoSlotIndexForPosition(position)
            )
            adapter.notifyItemChanged(position)
            positionCurrentImageBeingAdded = null
        }
    }

    private fun onThumbnailEvent(event: PhotoState.Thumbnail) {
        taggablePhotosQuestion()?.let {
            it.thumbnail(event)
            // thumbnail returns nothing the fragment uses to locate the slot, so every row is
            // rebound.
            adapter.notifyDataSetChanged()
        }
    }

    private fun photoSlotIndexForPosition(position: Int) : Int {
        // Position 0 is the title row, so position 1 is slot 0; positionForPhotoSlotIndex is the
        // exact inverse.
        return position - 1
    }

    private fun positionForPhotoSlotIndex(index: Int) : Int {
        return index + 1
    }

    // ADAPTER

    private val adapter = TaggablePhotosAdapter()

    // View types: 0 = title, 18 = photo slot, 30 = disclaimer
    inner class TaggablePhotosAdapter : StableIdAdapter<RecyclerView.ViewHolder>() {

        // Row 0 is always "title" and the last row is "disclaimer" when one exists; a slot row
        // uses its photo URI when filled and its slot index otherwise, so its id changes when a
        // photo is added or removed, and "none" is returned when the question is another type.
        override fun getStringId(position: Int): String {
            if (position == 0) return "title"
            if (hasDisclaimer && (position == this@TaggablePhotosAdapter.itemCount-1)) return "disclaimer"

            val slotIndex = photoSlotIndexForPosition(position)
            return taggablePhotosQuestion()?.let {
                val slot = it.photoSlots[slotIndex]

                slot.photo?.let {
                    it.uri.toString()
                } ?: let {
                    slotIndex.toString()
                }
            } ?: "none"
        }

        // VIEW HOLDER

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The numbers match getItemViewType; 0 and any unknown type fall through to the title
            // holder.
            return when (viewType) {
                18 -> {
                    val viewHolder = QuestionTaggablePhotosViewHolder.create(parent)

                    viewHolder
                }
                30 -> {
                    val viewHolder = QuestionDisclaimerViewHolder.create(parent)

                    viewHolder
                }
                else -> {
                    val viewHolder = QuestionTitleViewHolder.create(parent)

                    viewHolder
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is QuestionTaggablePhotosViewHolder -> {
                    bindTaggablePhotoViewHolder(holder, position)
                }
                is QuestionTitleViewHolder -> {
                    bindTitleViewHolder(holder)
                }
                is QuestionDisclaimerViewHolder -> {
                    // Navigation from disclaimer links goes to the parent fragment only if it
                    // implements QuestionFragment.Interaction, otherwise it is dropped.
                    holder.bind(taggablePhotosQuestion()?.questionTextDisclaimer) { navigation -> (parentFragment as? QuestionFragment.Interaction)?.handleFlexNavigation(navigation) }
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (position) {
                0 -> {
                    0
                }
                else -> {
                    // With 3 slots, a title and a disclaimer there are 5 items: position 4 gets 30
                    // and positions 1 to 3 get 18.
                    if (hasDisclaimer && (position == this.itemCount-1)) 30 else 18
                }
            }
        }

        override fun getItemCount(): Int {
            // Slots, plus one for a non-null title, plus one for a non-null disclaimer; 3 slots
            // with both give 5.
            var count = taggablePhotosQuestion()?.photoSlots?.size ?: 0// Add photo fields
            if (taggablePhotosQuestion()?.title != null) ++count// Title field
            if (taggablePhotosQuestion()?.questionTextDisclaimer != null) ++count// Disclaimer
            return count
        }

        private fun bindTitleViewHolder(viewHolder: QuestionTitleViewHolder) {
            taggablePhotosQuestion()?.run {
                // The header text comes from the "upload_picture" language key, with the question
                // title passed second.
                viewHolder.setup(language.getString("upload_picture"), this.title)
            }
        }

        fun bindTaggablePhotoViewHolder(holder: QuestionTaggablePhotosViewHolder, position: Int) {
            taggablePhotosQuestion()?.let {
                val slotIndex = photoSlotIndexForPosition(position)
                val slot = it.photoSlots[slotIndex]
                
                // The third argument is false only when position equals the slot count, which with
                // the title offset is the last slot row; with 3 slots, position 3 gets false.
                holder.setup(
                    slot.title,
                    it.uploadText,
                    position != it.photoSlots.size
                )
                // The checkbox shows only for a photo whose state is SUCCESS; an empty slot gives
                // null and stays hidden.
                holder.showCheckBox(slot.photo?.state == StateEvent.State.SUCCESS)

                // A filled slot gets Remove and Handle tags carrying this bind's position, and an
                // empty slot is shown as an add button tagged AddPhoto; tags carry the position,
                // so adds and removes rebind the row.
                slot.photo?.let {
                    holder.setupPhoto(
                        it,
                        RemovePhoto(position),
                        HandlePhoto(position),
                        this@TaggablePhotosQuestionFragment
                    )
                } ?: holder.displayAsAddPhoto(
                    AddPhoto(position),
                    this@TaggablePhotosQuestionFragment
                )
            }
        }
    }
}

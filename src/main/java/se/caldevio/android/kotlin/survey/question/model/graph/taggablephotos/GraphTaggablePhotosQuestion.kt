package se.caldevio.android.kotlin.survey.question.model.graph.taggablephotos

import com.github.fge.jsonschema.main.JsonSchema
import se.caldevio.android.events.PhotoEvent
import se.caldevio.android.kotlin.photo.PhotoState
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.QuestionTextDisclaimer
import se.caldevio.android.kotlin.survey.question.model.graph.GraphAnswer
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.photo.Photo
import se.caldevio.android.managers.PhotoManager

/**
 * A traversed taggable-photos node. It gets slots of its own, so photos put in one traversal stay
 * out of the template and of other traversals.
 */
class GraphTaggablePhotosQuestion(
    override val name: String,
    title: String,
    description: String?,
    required: Boolean,
    questionTextDisclaimer: QuestionTextDisclaimer?,
    uploadText: String,
    photoSlots: MutableList<TaggablePhotoSlot>,
    bottomButtonConfig: Question.BottomButtonConfig,
    override val neighborhood: NodeNeighborhood,
    property: String,
    validation: JsonSchema,
    override val from: TraversableGraphNode?,
    firstViewedAt: Long,
    override val isSubQuestion: Boolean = false
) : GraphTaggablePhotosQuestionModel(
    name, description, title, questionTextDisclaimer, required, uploadText,
    photoSlots.map { TaggablePhotoSlot(it.id, it.title, it.samplePointName) }.toMutableList(),
    bottomButtonConfig, neighborhood, property, validation
), TraversableGraphQuestion {

    override val viewed: MutableList<Long> = mutableListOf(firstViewedAt)
    override val to: MutableList<TraversableGraphNode> = mutableListOf()
    override val removeOnBack = true

    private var answeredAt: Long? = null

    fun addPhoto(photo: Photo, slotIndex: Int) {
        photoSlots[slotIndex].photo = photo
        changed()
    }

    fun removePhoto(slotIndex: Int) {
        photoSlots[slotIndex].photo = null
        changed()
    }

    /**
     * Applies an upload event to the slot holding that photo and gives the slot's index, or null
     * when no slot holds it.
     */
    fun update(event: PhotoEvent): Int? {
        val index = photoSlots.indexOfFirst { it.photo?.uri == event.fileUri }.takeIf { it >= 0 } ?: return null
        photoSlots[index].photo?.apply {
            state = event.state
            imageCode = event.imageCode
        }
        changed()
        return index
    }

    /**
     * Keeps the thumbnail made for the photo of one of this question's slots; false when no slot
     * holds that photo.
     */
    fun thumbnail(event: PhotoState.Thumbnail): Boolean {
        val photo = photoSlots.mapNotNull { it.photo }.find { it.uri == event.uri } ?: return false
        photo.thumbnail = event.bitmap
        return true
    }

    /**
     * Takes over the upload states reached while the page was away.
     */
    fun sync() {
        photoSlots.forEach { slot ->
            val photo = slot.photo ?: return@forEach
            PhotoManager.getState(photo.uri)?.let {
                photo.state = it.state
                photo.imageCode = it.imageCode
            }
        }
    }

    private fun changed() {
        answeredAt = System.currentTimeMillis()
        listener?.onUpdate(this)
    }

    /**
     * The sample point names (else ids) of the slots holding an uploaded photo.
     */
    override fun asClientConditionAnswer(): Map<String, List<String>>? {
        val uploaded = photoSlots.filter { value.containsKey(it.id) }.map { it.samplePointName ?: it.id }
        return uploaded.takeIf { it.isNotEmpty() }?.let { mapOf(property to it) }
    }

    override fun asGraphAnswer(): GraphAnswer? {
        val answeredAt = answeredAt ?: return null
        return GraphAnswer(name, answeredAt, value)
    }
}

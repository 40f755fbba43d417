package se.caldevio.android.kotlin.survey.question.model.graph.photo

import android.net.Uri
import androidx.fragment.app.Fragment
import com.github.fge.jackson.JsonLoader
import com.github.fge.jsonschema.main.JsonSchema
import com.google.gson.Gson
import se.caldevio.android.events.PhotoEvent
import se.caldevio.android.events.StateEvent
import se.caldevio.android.kotlin.photo.PhotoState
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.QuestionTextDisclaimer
import se.caldevio.android.kotlin.survey.question.model.graph.GraphAnswer
import se.caldevio.android.kotlin.survey.question.model.graph.GraphQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphQuestion
import se.caldevio.android.kotlin.survey.question.ui.fragment.PhotoQuestionFragment
import se.caldevio.android.managers.PhotoManager

/**
 * A traversed PHOTO node: up to maxPhotos photos, each uploaded on its own. Its answer is the codes
 * the server gave the uploaded photos.
 */
class PhotoQuestion(
    override val name: String,
    val title: String,
    val subtitle: String?,
    val questionTextDisclaimer: QuestionTextDisclaimer?,
    val maxPhotos: Int,
    override val property: String,
    override val validation: JsonSchema,
    override val neighborhood: NodeNeighborhood,
    override val bottomButtonConfig: Question.BottomButtonConfig,
    override val from: TraversableGraphNode?,
    firstViewedAt: Long,
    override val isSubQuestion: Boolean
) : Question(), GraphQuestion, TraversableGraphQuestion {

    override val id: String get() = name
    override val type = "photo"
    override val label: String get() = title
    override val trackingPath: String = name
    override val removeOnBack = true

    override val viewed: MutableList<Long> = mutableListOf(firstViewedAt)
    override val to: MutableList<TraversableGraphNode> = mutableListOf()

    val photos: MutableList<Photo> = mutableListOf()
    private var answeredAt: Long? = null

    private val imageCodes get() = photos.mapNotNull { it.imageCode }

    override val value: List<String> get() = imageCodes

    override fun newInstance(): Fragment = PhotoQuestionFragment.newInstance()

    fun canAdd() = photos.size < maxPhotos

    fun add(uri: Uri) {
        if (!canAdd() || photos.any { it.uri == uri }) return
        photos.add(Photo(uri, StateEvent.State.LOADING))
        changed()
    }

    fun remove(photo: Photo) {
        if (photos.remove(photo)) changed()
    }

    /**
     * Applies an upload event to the photo it is about. False when no photo of this question has
     * that uri.
     */
    fun update(event: PhotoEvent): Boolean {
        val photo = photos.find { it.uri == event.fileUri } ?: return false
        photo.state = event.state
        photo.imageCode = event.imageCode
        changed()
        return true
    }

    /**
     * Keeps the thumbnail made for one of this question's photos; false when no photo has its uri.
     */
    fun thumbnail(event: PhotoState.Thumbnail): Boolean {
        val photo = photos.find { it.uri == event.uri } ?: return false
        photo.thumbnail = event.bitmap
        return true
    }

    /**
     * Takes over the upload states reached while the page was away.
     */
    fun sync() {
        photos.forEach { photo ->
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
     * Done when no upload is still running and the uploaded codes pass the schema as
     * {"answer": [codes]}.
     */
    override fun done(): Boolean {
        if (photos.any { it.state == StateEvent.State.LOADING }) return false
        return validation.validInstance(JsonLoader.fromString(Gson().toJson(mapOf("answer" to imageCodes))))
    }

    override fun asClientConditionAnswer(): Map<String, List<String>>? =
        imageCodes.takeIf { it.isNotEmpty() }?.let { mapOf(property to it) }

    override fun asGraphAnswer(): GraphAnswer? {
        val answeredAt = answeredAt ?: return null
        return GraphAnswer(name, answeredAt, imageCodes)
    }
}

package se.caldevio.android.kotlin.survey.question.model.graph.taggablephotos

import androidx.fragment.app.Fragment
import com.github.fge.jsonschema.main.JsonSchema
import se.caldevio.android.events.StateEvent
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.QuestionTextDisclaimer
import se.caldevio.android.kotlin.survey.question.model.graph.GraphQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.ui.fragment.TaggablePhotosQuestionFragment

/**
 * What a TAGGABLE_PHOTOS node holds, shared by its template and its traversed nodes: a question
 * with one photo slot per option. Its value maps each slot id to the code of its uploaded photo.
 */
open class GraphTaggablePhotosQuestionModel(
    open val name: String,
    val description: String?,
    val title: String,
    val questionTextDisclaimer: QuestionTextDisclaimer?,
    val required: Boolean,
    val uploadText: String,
    val photoSlots: MutableList<TaggablePhotoSlot>,
    override val bottomButtonConfig: Question.BottomButtonConfig,
    open val neighborhood: NodeNeighborhood,
    override val property: String,
    override val validation: JsonSchema
) : Question(), GraphQuestion {

    override val id: String get() = name
    override val type = "taggable_photos"
    override val label: String get() = title
    override val trackingPath: String get() = name

    override val value: Map<String, String>
        get() = photoSlots.mapNotNull { slot ->
            slot.photo?.takeIf { it.state == StateEvent.State.SUCCESS }?.imageCode?.let { slot.id to it }
        }.toMap()

    override fun newInstance(): Fragment = TaggablePhotosQuestionFragment.newInstance()

    /**
     * Done when every slot of a required question holds an uploaded photo; an optional question
     * only waits for uploads still running.
     */
    override fun done(): Boolean {
        if (photoSlots.any { it.photo?.state == StateEvent.State.LOADING }) return false
        return !required || photoSlots.all { it.photo?.state == StateEvent.State.SUCCESS }
    }
}

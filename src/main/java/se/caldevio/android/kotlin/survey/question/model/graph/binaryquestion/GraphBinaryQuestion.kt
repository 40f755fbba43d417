/*
 * Graph-node variant of the binary question. It adds traversal state (view times, outgoing nodes,
 * source node). It exposes the chosen option as a one-item selection so
 * TraversableOptionsGraphQuestion can build answers and validate them.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.binaryquestion

import com.github.fge.jsonschema.main.JsonSchema

import se.caldevio.android.kotlin.survey.question.model.Option
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.SubQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableOptionsGraphQuestion

class GraphBinaryQuestion(
    override val name: String,
    override val label: String,
    description: String?,
    required: Boolean,
    override val property: String,
    validation: JsonSchema,
    left: Option,
    right: Option,
    answer: Option?,
    override val from: TraversableGraphNode?,
    neighborhood: NodeNeighborhood,
    override val bottomButtonConfig: Question.BottomButtonConfig,
    firstViewedAt: Long,
    override val isSubQuestion: Boolean
) :
    GraphBinaryQuestionModel(
        name, label, description, required, left, right, answer, property, validation,neighborhood, bottomButtonConfig = bottomButtonConfig),
    TraversableOptionsGraphQuestion {

    /**
     * Starts with the first view time, so viewed.last() in NodeHistoryItem.from has a value.
     */
    override var viewed: MutableList<Long> = mutableListOf(firstViewedAt)
    override var to: MutableList<TraversableGraphNode> = arrayListOf()
    override val removeOnBack = true
    override val clearing = true

    override val questionType: String
        get() = type
    override val questionAnsweredAt: Long?
        get() = answeredAt
    /**
     * Null when unanswered, otherwise a list holding the single chosen option.
     */
    override val selectedOptions: List<Option>?
        get() = answer?.let { return listOf(it) }

    /**
     * Completion is decided by the schema, not the required flag.
     */
    override fun done(): Boolean = isAnswerValid()

    /**
     * Returns all subQuestions, with no trigger filtering.
     */
    override fun visibleSubQuestions(): List<SubQuestion> {
        return subQuestions
    }
}

package se.caldevio.android.kotlin.survey.question.model.graph.picker

import se.caldevio.android.kotlin.survey.question.model.PickerQuestion
import se.caldevio.android.kotlin.survey.question.model.PickerSet
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.GraphAnswer
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphQuestion

/**
 * A traversed picker node. Its answer is the chosen value of each set: by id in the answers, and
 * by sample point name under property for the edge conditions.
 */
class GraphPickerQuestion(
    override val name: String,
    label: String,
    description: String?,
    options: List<PickerSet>,
    centerSplit: String?,
    private val property: String,
    override val neighborhood: NodeNeighborhood,
    override val bottomButtonConfig: Question.BottomButtonConfig,
    override val from: TraversableGraphNode?,
    firstViewedAt: Long,
    override val isSubQuestion: Boolean
) : PickerQuestion(name, label, description, options, centerSplit), TraversableGraphQuestion {

    override val viewed: MutableList<Long> = mutableListOf(firstViewedAt)
    override val to: MutableList<TraversableGraphNode> = mutableListOf()
    override val removeOnBack = true

    private val chosen get() = options.mapNotNull { it.defaultPickerValue }

    override fun asClientConditionAnswer(): Map<String, List<String>> =
        mapOf(property to chosen.map { it.samplePointName })

    /**
     * Null until the user has picked (a default alone is not an answer).
     */
    override fun asGraphAnswer(): GraphAnswer? {
        val answeredAt = answeredAt ?: return null
        return GraphAnswer(name, answeredAt, chosen.map { it.id })
    }
}

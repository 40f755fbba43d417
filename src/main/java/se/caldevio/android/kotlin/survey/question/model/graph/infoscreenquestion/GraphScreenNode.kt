/*
 * Adds graph bookkeeping to a ScreenQuestion: the node that led here, the nodes reached from it,
 * and the times it was viewed, starting with firstViewedAt.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.infoscreenquestion

import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.ScreenQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode

/**
 * A traversed node that shows a server Screen as its page. It takes no answer.
 */
class GraphScreenNode(
    override val name: String,
    title: String?,
    screen: Screen,
    override val neighborhood: NodeNeighborhood,
    override val bottomButtonConfig: Question.BottomButtonConfig,
    override val from: TraversableGraphNode?,
    firstViewedAt: Long
) : ScreenQuestion(name, title, screen), TraversableGraphNode {

    override val viewed: MutableList<Long> = mutableListOf(firstViewedAt)
    override val to: MutableList<TraversableGraphNode> = mutableListOf()
    /**
     * True, as on the other traversed question nodes shown in these files.
     */
    override val removeOnBack = true
}

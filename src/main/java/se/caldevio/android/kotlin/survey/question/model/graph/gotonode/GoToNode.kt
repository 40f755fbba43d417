/*
 * Records a visit to a terminal node: from points back at the node that led here, to starts empty,
 * and viewed starts with the first view time. It carries no title, answer or page of its own.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.gotonode

import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode

/**
 * The end of a path: reaching it ends the survey.
 */
class GoToNode(
    override val name: String,
    override val neighborhood: NodeNeighborhood,
    override val from: TraversableGraphNode?,
    firstViewedAt: Long
) : TraversableGraphNode {
    override val to: MutableList<TraversableGraphNode> = mutableListOf()
    override val viewed: MutableList<Long> = mutableListOf(firstViewedAt)
}

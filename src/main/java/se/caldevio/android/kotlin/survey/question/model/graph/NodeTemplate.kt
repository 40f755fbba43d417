package se.caldevio.android.kotlin.survey.question.model.graph

/**
 * A node of the survey graph as parsed from its JSON, with the edges leading out of it. Each visit
 * along a path makes a new traversed node from it.
 */
interface NodeTemplate {
    val name: String
    val neighborhood: NodeNeighborhood

    fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode
}

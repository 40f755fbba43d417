package se.caldevio.android.kotlin.survey.question.model.graph

/**
 * A node on the path the user took: the node it was reached from, the nodes reached from it so
 * far, and each time it was viewed.
 */
interface TraversableGraphNode {
    val name: String
    val from: TraversableGraphNode?
    val to: MutableList<TraversableGraphNode>
    val viewed: MutableList<Long>
    val neighborhood: NodeNeighborhood
}

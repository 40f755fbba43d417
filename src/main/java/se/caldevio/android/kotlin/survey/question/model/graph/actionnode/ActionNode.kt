package se.caldevio.android.kotlin.survey.question.model.graph.actionnode

import com.google.gson.JsonObject

import se.caldevio.android.kotlin.api.Method
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode

/**
 * A node the user never sees: reaching it sends its request (method, endpoint, body), and the
 * survey goes on along its edges.
 */
class ActionNode(
    override val name: String,
    val method: Method,
    val endpoint: String,
    val body: JsonObject?,
    override val neighborhood: NodeNeighborhood,
    override val from: TraversableGraphNode?,
    firstViewedAt: Long
) : TraversableGraphNode {
    override val to: MutableList<TraversableGraphNode> = mutableListOf()
    override val viewed: MutableList<Long> = mutableListOf(firstViewedAt)
}

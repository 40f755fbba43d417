/*
 * Builds end-of-path templates from JSON that needs only a name, and turns each traversal into a
 * GoToNode carrying the template's edge-less neighborhood.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.gotonode

import com.google.gson.JsonObject

import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode

/**
 * A terminal node: it has no entry in the structure, so its neighborhood has no edges.
 */
class GoToNodeTemplate(override val name: String) : NodeTemplate {

    override val neighborhood = NodeNeighborhood(name, listOf())

    /**
     * isSubQuestion is not used; GoToNode takes no such value.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = GoToNode(name, neighborhood, fromNode, firstViewedAt)

    companion object {
        // Null when "name" is absent; no other key is read.
        fun from(jsonObject: JsonObject): GoToNodeTemplate? =
            jsonObject.get("name")?.asString?.let { GoToNodeTemplate(it) }
    }
}

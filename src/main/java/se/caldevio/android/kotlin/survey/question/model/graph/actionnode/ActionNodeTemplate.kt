/*
 * Parses an action node of the survey graph from its JSON. At each visit it makes a fresh
 * ActionNode that carries the same request and edges, plus the node it was reached from and the
 * time of its first view. The parsed request fields stay private here; only the traversed nodes
 * expose them.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.actionnode

import com.google.gson.JsonObject

import se.caldevio.android.kotlin.api.Method
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode

class ActionNodeTemplate(
    override val name: String,
    private val method: Method,
    private val endpoint: String,
    private val body: JsonObject?,
    override val neighborhood: NodeNeighborhood
) : NodeTemplate {

    /**
     * isSubQuestion is not used, so the node is built the same either way.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = ActionNode(name, method, endpoint, body, neighborhood, fromNode, firstViewedAt)

    companion object {

        /**
         * Reads input {method, endpoint, body?}; null when the name, the endpoint or a known method
         * (any case) is missing.
         */
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood): ActionNodeTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            val input = jsonObject.get("input")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
            // The method is upper-cased and must equal an enum name exactly; a name no constant
            // matches gives null.
            val methodName = input.get("method")?.asString?.uppercase() ?: return null
            val method = Method.values().find { it.name == methodName } ?: return null
            val endpoint = input.get("endpoint")?.asString ?: return null
            // A body that is missing or not a JSON object is dropped rather than making the node
            // invalid.
            val body = input.get("body")?.takeIf { it.isJsonObject }?.asJsonObject
            return ActionNodeTemplate(name, method, endpoint, body, neighborhood)
        }
    }
}

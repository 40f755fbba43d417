/*
 * Parses an info-boxes node into a fixed list of InfoBox values. The list is built once at parse
 * time and handed to every GraphInfoNode this template creates. Each box field is optional, so the
 * node needs only a name and an options array.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.infoboxes

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.survey.question.model.graph.infotext.GraphInfoNode
import se.caldevio.android.kotlin.survey.question.model.graph.infotext.GraphInfoTextNodeTemplate

/**
 * Template for an INFOBOXES node: its title over one box per input option
 * {title?, value, type?}.
 */
class GraphInfoBoxesNodeTemplate(
    override val name: String,
    private val title: String?,
    private val boxes: List<GraphInfoNode.InfoBox>,
    override val neighborhood: NodeNeighborhood,
    private val bottomButtonConfig: Question.BottomButtonConfig
) : NodeTemplate {

    /**
     * The same boxes list goes to every traversal; InfoBox exposes only read-only fields.
     * isSubQuestion is not used.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = GraphInfoNode(name, title, boxes, neighborhood, bottomButtonConfig, fromNode, firstViewedAt)

    companion object {

        /**
         * Null when the name or the input options are missing.
         */
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood): GraphInfoBoxesNodeTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            val options = jsonObject.get("input")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.get("options")?.takeIf { it.isJsonArray }?.asJsonArray ?: return null
            // Entries that are not JSON objects are dropped instead of failing the node. For
            // example, [{"value": "a"}, 5] gives one box with a null title and type. An empty
            // array gives a node with no boxes.
            val boxes = options.mapNotNull { it.takeIf { it.isJsonObject }?.asJsonObject }.map {
                GraphInfoNode.InfoBox(
                    it.get("title")?.takeIf { !it.isJsonNull }?.asString,
                    it.get("value")?.takeIf { !it.isJsonNull }?.asString,
                    it.get("type")?.takeIf { !it.isJsonNull }?.asString
                )
            }
            // Title and button settings are read the same way as for an info-text node.
            return GraphInfoBoxesNodeTemplate(
                name,
                jsonObject.get("title")?.takeIf { !it.isJsonNull }?.asString,
                boxes,
                neighborhood,
                GraphInfoTextNodeTemplate.bottomButtonConfig(jsonObject)
            )
        }
    }
}

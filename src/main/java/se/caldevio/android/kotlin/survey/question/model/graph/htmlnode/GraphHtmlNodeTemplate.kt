/*
 * Parses an HTML node and renders each traversal as a GraphInfoNode, the same traversed type the
 * info-text and info-boxes templates produce. The html becomes the text of a single box with no
 * title or type. The button settings come from the info-text template's shared helper.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.htmlnode

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.survey.question.model.graph.infotext.GraphInfoNode
import se.caldevio.android.kotlin.survey.question.model.graph.infotext.GraphInfoTextNodeTemplate

/**
 * Template for an HTML node: its title over one box with the node's html, shown as attributed
 * text.
 */
class GraphHtmlNodeTemplate(
    override val name: String,
    private val title: String?,
    private val html: String,
    override val neighborhood: NodeNeighborhood,
    private val bottomButtonConfig: Question.BottomButtonConfig
) : NodeTemplate {

    /**
     * A new GraphInfoNode per traversal, so view times and outgoing edges are never shared between
     * passes; isSubQuestion is not used.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = GraphInfoNode(
        name, title, listOf(GraphInfoNode.InfoBox(null, html, null)), neighborhood, bottomButtonConfig, fromNode, firstViewedAt
    )

    companion object {

        /**
         * Null when the name or the html is missing.
         */
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood): GraphHtmlNodeTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            // A JSON null html counts as missing and rejects the node. The title, by contrast, may
            // be absent or null and then stays null.
            val html = jsonObject.get("html")?.takeIf { !it.isJsonNull }?.asString ?: return null
            return GraphHtmlNodeTemplate(
                name,
                jsonObject.get("title")?.takeIf { !it.isJsonNull }?.asString,
                html,
                neighborhood,
                GraphInfoTextNodeTemplate.bottomButtonConfig(jsonObject)
            )
        }
    }
}

/*
 * Parses an info-text node and turns each traversal into a GraphInfoNode with one untitled box
 * holding the subtitle. Its bottomButtonConfig helper is also used by the HTML and info-boxes
 * templates, so a change to it affects all three node kinds.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.infotext

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.util.boolWithDefault

/**
 * Template for an INFOTEXT node: its title over one box holding its subtitle.
 */
class GraphInfoTextNodeTemplate(
    override val name: String,
    private val title: String?,
    private val text: String?,
    override val neighborhood: NodeNeighborhood,
    private val bottomButtonConfig: Question.BottomButtonConfig
) : NodeTemplate {

    /**
     * A missing or JSON null subtitle still yields one box, with null text; isSubQuestion is not
     * used.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = GraphInfoNode(
        name, title, listOf(GraphInfoNode.InfoBox(null, text, null)), neighborhood, bottomButtonConfig, fromNode, firstViewedAt
    )

    companion object {
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood): GraphInfoTextNodeTemplate? {
            // Only the name is required; title and subtitle may be absent or JSON null.
            val name = jsonObject.get("name")?.asString ?: return null
            return GraphInfoTextNodeTemplate(
                name,
                jsonObject.get("title")?.takeIf { !it.isJsonNull }?.asString,
                jsonObject.get("subtitle")?.takeIf { !it.isJsonNull }?.asString,
                neighborhood,
                bottomButtonConfig(jsonObject)
            )
        }

        // The button title is null when next_button_title is absent or JSON null;
        // should_show_next_button_arrow is passed to boolWithDefault with true as the default.
        internal fun bottomButtonConfig(jsonObject: JsonObject) = Question.BottomButtonConfig(
            jsonObject.get("next_button_title")?.takeIf { !it.isJsonNull }?.asString,
            jsonObject.boolWithDefault("should_show_next_button_arrow", true)
        )
    }
}

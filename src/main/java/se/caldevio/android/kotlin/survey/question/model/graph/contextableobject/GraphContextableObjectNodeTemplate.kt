/*
 * Parses a contextable-object node with the same helpers as GraphScreenNodeTemplate. Its
 * traversals come from the inherited createTraversedNode as GraphScreenNode pages, so only the
 * template's own type differs from an INFO_SCREEN one.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.contextableobject

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.infoscreenquestion.GraphScreenNodeTemplate

/**
 * Template for a CONTEXTABLE_OBJECT node: the server Screen (its "screen" object) that shows the
 * object in its context, shown as the page.
 */
class GraphContextableObjectNodeTemplate(
    name: String,
    title: String?,
    screenJson: String,
    neighborhood: NodeNeighborhood,
    bottomButtonConfig: Question.BottomButtonConfig
) : GraphScreenNodeTemplate(name, title, screenJson, neighborhood, bottomButtonConfig) {

    companion object {
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood): GraphContextableObjectNodeTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            // Null unless "screen" is a JSON object that Screen.from accepts; the parent parses
            // this same text again at each traversal.
            val screenJson = GraphScreenNodeTemplate.screenJson(jsonObject) ?: return null
            return GraphContextableObjectNodeTemplate(
                name,
                GraphScreenNodeTemplate.title(jsonObject),
                screenJson,
                neighborhood,
                GraphScreenNodeTemplate.bottomButtonConfig(jsonObject)
            )
        }
    }
}

/*
 * Parses a medication-search node with the shared GraphScreenNodeTemplate helpers. Each traversal
 * comes from the inherited createTraversedNode, so the search is shown as a GraphScreenNode page
 * built from the stored screen text.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.infoscreenquestion

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood

/**
 * Template for a MEDICATION_SEARCH node: a server Screen (its "screen" object) holding the
 * medication search, shown as the page like an INFO_SCREEN node.
 */
class GraphMedicationSearchNodeTemplate(
    name: String,
    title: String?,
    screenJson: String,
    neighborhood: NodeNeighborhood,
    bottomButtonConfig: Question.BottomButtonConfig
) : GraphScreenNodeTemplate(name, title, screenJson, neighborhood, bottomButtonConfig) {

    companion object {
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood): GraphMedicationSearchNodeTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            // Null unless "screen" is an object that Screen.from accepts; the parent parses the
            // same text again at each traversal.
            val screenJson = GraphScreenNodeTemplate.screenJson(jsonObject) ?: return null
            return GraphMedicationSearchNodeTemplate(
                name,
                GraphScreenNodeTemplate.title(jsonObject),
                screenJson,
                neighborhood,
                GraphScreenNodeTemplate.bottomButtonConfig(jsonObject)
            )
        }
    }
}

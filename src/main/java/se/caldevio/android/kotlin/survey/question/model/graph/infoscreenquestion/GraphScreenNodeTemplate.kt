package se.caldevio.android.kotlin.survey.question.model.graph.infoscreenquestion

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.util.boolWithDefault

/**
 * Template for an INFO_SCREEN node: the server Screen in its "screen" object, shown as the page.
 */
open class GraphScreenNodeTemplate(
    override val name: String,
    private val title: String?,
    private val screenJson: String,
    override val neighborhood: NodeNeighborhood,
    private val bottomButtonConfig: Question.BottomButtonConfig
) : NodeTemplate {

    /**
     * Each traversal parses the screen again, so traversals never share a Screen's state.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = GraphScreenNode(
        name, title, Screen.from(screenJson)!!, neighborhood, bottomButtonConfig, fromNode, firstViewedAt
    )

    companion object {

        /**
         * Null when the name or the screen is missing, or when the screen does not parse.
         */
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood): GraphScreenNodeTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            val screenJson = screenJson(jsonObject) ?: return null
            return GraphScreenNodeTemplate(name, title(jsonObject), screenJson, neighborhood, bottomButtonConfig(jsonObject))
        }

        internal fun screenJson(jsonObject: JsonObject): String? {
            val screenJson = jsonObject.get("screen")?.takeIf { it.isJsonObject }?.toString() ?: return null
            return screenJson.takeIf { Screen.from(it) != null }
        }

        internal fun title(jsonObject: JsonObject) = jsonObject.get("title")?.takeIf { !it.isJsonNull }?.asString

        internal fun bottomButtonConfig(jsonObject: JsonObject) = Question.BottomButtonConfig(
            jsonObject.get("next_button_title")?.takeIf { !it.isJsonNull }?.asString,
            jsonObject.boolWithDefault("should_show_next_button_arrow", true)
        )
    }
}

/*
 * Parses a radio or checkbox node into a template; the caller picks which through allowOneOption,
 * since the JSON is read the same way for both. Each traversal builds a fresh
 * GraphOptionsQuestion. That question shares the template's parsed options and schema but keeps
 * its own selection.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.optionsquestion

import com.github.fge.jsonschema.main.JsonSchema
import com.google.gson.JsonObject

import se.caldevio.android.kotlin.survey.question.model.Option
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.GraphQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.util.boolWithDefault

/**
 * The parse result for one options node, never changed afterwards. name and neighborhood are
 * public for the graph; every other field only feeds createTraversedNode.
 */
class GraphOptionsQuestionTemplate(
    override val name: String,
    private val label: String,
    private val description: String?,
    private val options: List<Option>,
    private val allowOneOption: Boolean,
    private val property: String,
    private val validation: JsonSchema,
    override val neighborhood: NodeNeighborhood,
    private val bottomButtonConfig: Question.BottomButtonConfig
) : NodeTemplate {

    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = GraphOptionsQuestion(
        name, label, description, options, allowOneOption, property, validation,
        neighborhood, bottomButtonConfig, fromNode, firstViewedAt, isSubQuestion
    )

    companion object {

        /**
         * Null when name, property, title, input, its validation or any option is missing.
         */
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood, allowOneOption: Boolean): GraphOptionsQuestionTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            val property = jsonObject.get("property")?.asString ?: return null
            val label = jsonObject.get("title")?.asString ?: return null
            val input = jsonObject.get("input")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
            // Null when GraphQuestion.validationFromInputJson gives no schema for this input,
            // which rejects the node.
            val validation = GraphQuestion.validationFromInputJson(input) ?: return null
            // A missing or non-array options value rejects the node, and so does an array that
            // Option.from turns into an empty list.
            val options = input.get("options")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.let { Option.from(it) }?.takeIf { it.isNotEmpty() } ?: return null
            // Null for a missing or JSON null subtitle: a missing key makes the comparison null ==
            // false, which is false.
            val description = if (jsonObject.get("subtitle")?.isJsonNull == false) jsonObject.get("subtitle").asString else null
            // The button title is null when absent or JSON null; the arrow is shown by default.
            val button = Question.BottomButtonConfig(
                jsonObject.get("next_button_title")?.takeIf { !it.isJsonNull }?.asString,
                jsonObject.boolWithDefault("should_show_next_button_arrow", true)
            )
            return GraphOptionsQuestionTemplate(
                name, label, description, options, allowOneOption, property, validation, neighborhood, button
            )
        }
    }
}

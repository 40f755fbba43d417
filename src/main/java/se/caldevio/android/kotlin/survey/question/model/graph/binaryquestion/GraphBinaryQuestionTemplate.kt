/*
 * Parses an A_XOR_B node of the survey graph into a template. The template holds the node's two
 * options, its property, its validation schema and its next-button setup. At each visit it builds
 * a new GraphBinaryQuestion from these, linked to the node it was reached from. from reads the
 * node JSON step by step and returns null at the first missing piece. required decides whether an
 * answer is needed, reading the same validation object the schema was built from.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.binaryquestion

import com.github.fge.jsonschema.main.JsonSchema
import com.google.gson.JsonObject

import se.caldevio.android.kotlin.survey.question.model.Option
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.GraphQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.util.boolWithDefault

class GraphBinaryQuestionTemplate(
    override val name: String,
    label: String,
    description: String?,
    required: Boolean,
    left: Option,
    right: Option,
    override val property: String,
    override val validation: JsonSchema,
    override val neighborhood: NodeNeighborhood,
    override val bottomButtonConfig: Question.BottomButtonConfig
) : GraphBinaryQuestionModel(
    name, label, description, required, left, right, null, property, validation, neighborhood, bottomButtonConfig
), NodeTemplate {

    /**
     * Passes the template's fields on to a new node, with this visit's origin, time and
     * sub-question flag; the template itself passes no answer to its model.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = GraphBinaryQuestion(
        name, label, description, required, property, validation, left, right, null,
        fromNode, neighborhood, bottomButtonConfig, firstViewedAt, isSubQuestion
    )

    companion object {

        /**
         * Null when name, property, title, input, its validation or two options (left, then right)
         * are missing. Required when the schema demands a non-empty answer.
         */
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood): GraphBinaryQuestionTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            val property = jsonObject.get("property")?.asString ?: return null
            val label = jsonObject.get("title")?.asString ?: return null
            val input = jsonObject.get("input")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
            val validation = GraphQuestion.validationFromInputJson(input) ?: return null
            val options = input.get("options")?.takeIf { it.isJsonArray }?.asJsonArray
                ?.let { Option.from(it) } ?: return null
            // Option.from has already dropped items without an answer_id, so three items with one
            // such gap still yield two usable options. Only the first two are used, left then
            // right; any beyond them are ignored.
            if (options.size < 2) return null
            // subtitle stays null when it is missing or JSON null.
            val description = if (jsonObject.get("subtitle")?.isJsonNull == false) jsonObject.get("subtitle").asString else null
            // The title stays null for the default text; boolWithDefault is given true, so the
            // arrow shows unless the node turns it off.
            val button = Question.BottomButtonConfig(
                jsonObject.get("next_button_title")?.takeIf { !it.isJsonNull }?.asString,
                jsonObject.boolWithDefault("should_show_next_button_arrow", true)
            )
            return GraphBinaryQuestionTemplate(
                name, label, description, required(input), options[0], options[1], property, validation, neighborhood, button
            )
        }

        /**
         * An answer is required when the schema lists "answer" as required or asks for at least
         * one item.
         */
        private fun required(input: JsonObject): Boolean {
            // Only called once validationFromInputJson has accepted this same object.
            val validation = input.get("validation")?.asJsonObject ?: return false
            val requiredKeys = validation.get("required")?.takeIf { it.isJsonArray }?.asJsonArray
            if (requiredKeys?.any { it.isJsonPrimitive && it.asString == "answer" } == true) return true
            val answer = validation.get("properties")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.get("answer")?.takeIf { it.isJsonObject }?.asJsonObject ?: return false
            // {"properties": {"answer": {"minItems": 1}}} gives true; a minItems of 0, or none at
            // all, gives false.
            return (answer.get("minItems")?.asInt ?: 0) >= 1
        }
    }
}

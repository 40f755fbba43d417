/*
 * Defines a graph text question template that also carries a validation endpoint and a validation
 * error message, both read from the question's "input" object. The companion's from() parses a
 * question JSON object and returns null as soon as any required piece is absent. Only when every
 * piece is present does it build the template. When the graph is traversed, createTraversedNode
 * turns the template into a ValidatedGraphTextQuestion node that receives the two extra values
 * alongside the inherited fields.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.textquestion

import com.github.fge.jsonschema.main.JsonSchema
import com.google.gson.JsonObject
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.TextQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.GraphQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.util.boolWithDefault

/**
 * Accepts the same arguments as GraphTextQuestionTemplate and forwards them to it. It keeps
 * validationEndpoint and validationErrorMessage privately, and their only use is the node built in
 * createTraversedNode.
 */
class ValidatedGraphTextQuestionTemplate(
    name: String,
    label: String?,
    description: String?,
    answer: String?,
    placeholder: String?,
    style: TextQuestion.Style,
    required: Boolean,
    property: String,
    validation: JsonSchema,
    neighborhood: NodeNeighborhood,
    bottomButtonConfig: Question.BottomButtonConfig,

    private val validationEndpoint: String,
    private val validationErrorMessage: String,
) : GraphTextQuestionTemplate(
    name,
    label,
    description,
    answer,
    placeholder,
    style,
    required,
    property,
    validation,
    neighborhood,
    bottomButtonConfig
) {
    /**
     * Each call builds a new node from the template's current fields plus the traversal context
     * (fromNode, firstViewedAt, isSubQuestion) and the two validation values.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = ValidatedGraphTextQuestion(
        name, label, description,
        answer, placeholder, style, required, property,
        validation, neighborhood, bottomButtonConfig, fromNode,
        firstViewedAt, isSubQuestion, validationEndpoint, validationErrorMessage
    )

    companion object {
        // Returns null when name, property, title, the "input" object, the parsed validation,
        // validation_endpoint or validation_error_message is missing. Label, description,
        // placeholder and button title may stay null.
        fun from(
            jsonObject: JsonObject,
            neighborhood: NodeNeighborhood,
            style: TextQuestion.Style,
        ): GraphTextQuestionTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            val property = jsonObject.get("property")?.asString ?: return null
            val title = jsonObject.get("title")?.asString ?: return null
            val questionInfoInput =
                jsonObject.getAsJsonObject("input") ?: return null
            // Subtitle becomes null both when the key is absent and when its value is JSON null.
            val subtitle = if (jsonObject.get("subtitle")?.isJsonNull == false) {
                jsonObject.get("subtitle").asString
            } else null
            // A null result from the input's validation parsing rejects the whole template.
            val validation = GraphQuestion.validationFromInputJson(questionInfoInput) ?: return null
            val placeholder = jsonObject.get("placeholder")?.asString
            // The button title is null when missing or JSON null, and the arrow shows unless the
            // JSON says otherwise.
            val bottomButtonConfig = Question.BottomButtonConfig(
                jsonObject.get("next_button_title")?.takeIf { !it.isJsonNull }?.asString,
                jsonObject.boolWithDefault("should_show_next_button_arrow", defaultValue = true)
            )

            // Both validation values are read from the nested "input" object, not from the top
            // level.
            val validationEndpoint =
                questionInfoInput.get("validation_endpoint")?.asString ?: return null
            val validationErrorMessage =
                questionInfoInput.get("validation_error_message")?.asString ?: return null
            return ValidatedGraphTextQuestionTemplate(
                name,
                title,
                subtitle,
                previousValue(jsonObject),
                placeholder,
                style,
                required(jsonObject),
                property,
                validation,
                neighborhood,
                bottomButtonConfig,
                validationEndpoint,
                validationErrorMessage
            )
        }
    }
}

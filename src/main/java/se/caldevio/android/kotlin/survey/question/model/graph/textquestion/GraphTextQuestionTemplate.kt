/*
 * Turns a text question node described in JSON into a reusable template, and makes a fresh
 * `GraphTextQuestion` from it on each visit. `from` returns null when the name, property, title,
 * input object or validation schema is absent, and the caller supplies the style. `required`
 * derives whether an answer is mandatory from the schema's `minLength`. `previousValue` pulls a
 * prefilled answer out of `input.prefill`. Both helpers read the same "input" object that `from`
 * validates.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.textquestion

import com.github.fge.jsonschema.main.JsonSchema
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.TextQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.GraphQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.util.boolWithDefault
import se.caldevio.android.kotlin.util.getObj
import se.caldevio.android.kotlin.util.string

open class GraphTextQuestionTemplate(
    override val name: String,
    label: String?,
    description: String?,
    answer: String?,
    placeholder: String?,
    style: TextQuestion.Style,
    required: Boolean,
    override val property: String,
    override val validation: JsonSchema,
    override val neighborhood: NodeNeighborhood,
    override val bottomButtonConfig: Question.BottomButtonConfig
) : GraphTextQuestionModel(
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
), NodeTemplate {

    /**
     * Every stored field is passed along with the origin node, the view time and the sub-question
     * flag. Each call makes a node with its own `viewed` and `to` lists.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = GraphTextQuestion(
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
        bottomButtonConfig,
        fromNode,
        firstViewedAt,
        isSubQuestion
    )

    companion object {

        fun from(
            jsonObject: JsonObject,
            neighborhood: NodeNeighborhood,
            style: TextQuestion.Style
        ): GraphTextQuestionTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            val property = jsonObject.get("property")?.asString ?: return null
            val label = jsonObject.get("title")?.asString ?: return null
            // `getAsJsonObject` gives null when "input" is absent, which ends parsing.
            val obj = jsonObject.getAsJsonObject("input")
                ?: return null
            // The description is the subtitle only when that key is present and not JSON null.
            val description =
                if (jsonObject.get("subtitle")
                        ?.isJsonNull == false
                ) jsonObject.get("subtitle")
                    .asString else null
            val validation = GraphQuestion.validationFromInputJson(obj)
                ?: return null
            val placeholder =
                jsonObject.get("placeholder")?.asString
            val nextButtonTitle = jsonObject.get("next_button_title")?.takeIf { !it.isJsonNull }?.asString
            val showArrow = jsonObject.boolWithDefault("should_show_next_button_arrow", true)
            val button = Question.BottomButtonConfig(nextButtonTitle, showArrow)
            // A prefilled value, if present, becomes the template's starting answer and is copied
            // into each traversed node.
            val answer = previousValue(jsonObject)

            return GraphTextQuestionTemplate(
                name,
                label,
                description,
                answer,
                placeholder,
                style,
                required(jsonObject),
                property,
                validation,
                neighborhood,
                button
            )
        }

        // The answer is required when the first schema constraining its minLength demands at least one character
        fun required(jsonObject: JsonObject): Boolean {
            // Each lookup is null-safe, so a node without "input" or "validation" falls through to
            // the final `return false`.
            val inputJson = jsonObject.getObj("input")
            val validationJson = inputJson?.getObj("validation")
            val validationObjects = mutableListOf<JsonObject>()

            // For "anyOf", each object alternative becomes a candidate in array order and
            // non-object entries are skipped. Otherwise the validation object itself is the only
            // candidate.
            if (validationJson != null && validationJson.has("anyOf")) {
                validationJson.getAsJsonArray("anyOf").forEach {
                    (it as? JsonObject)?.let { obj -> validationObjects.add(obj) }
                }
            } else if (validationJson != null) {
                validationObjects.add(validationJson)
            }

            // This `return` exits `required` itself, so the first candidate with
            // `answer.minLength` decides. Candidates without "properties" are skipped. For
            // example, with anyOf [{answer maxLength 5}, {answer minLength 0}], the second
            // candidate decides and 0 gives false.
            validationObjects.forEach { validation ->
                val properties = validation.getObj("properties") ?: return@forEach
                val answerProp = properties.getObj("answer")

                if (answerProp?.has("minLength") == true) {
                    return answerProp.get("minLength").asInt.let { min -> min >= 1 }
                }
            }

            // Reached when no candidate constrains `minLength`, so an absent schema makes the
            // answer optional.
            return false
        }

        // Follows input, then prefill, then the first prefill entry whatever its key, then
        // "values", then the first element, then "value". For example,
        // {"prefill":{"x":{"values":[{"value":"abc"}]}}} yields "abc". Any step of the wrong type
        // or missing gives null.
        fun previousValue(nodeJson: JsonObject): String? {
            val input = nodeJson.get("input") as? JsonObject ?: return null
            val prefill = input.get("prefill") as? JsonObject ?: return null
            val firstPrefill = (prefill.entrySet().firstOrNull()?.value as? JsonObject)
                ?: return null
            val valuesPrefill = firstPrefill.get("values")
                as? JsonArray ?: return null
            return ((valuesPrefill.firstOrNull()) as? JsonObject)
                    ?.string("value")
        }
    }
}

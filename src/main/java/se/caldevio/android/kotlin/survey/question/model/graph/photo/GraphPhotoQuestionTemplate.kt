/*
 * Parses a photo node into a template and creates a fresh PhotoQuestion for each traversal from
 * the stored values. Besides the usual name, property, title and schema, it reads a photo limit
 * out of the schema itself. It also reads an optional disclaimer object through Gson.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.photo

import com.github.fge.jsonschema.main.JsonSchema
import com.google.gson.JsonObject
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.QuestionTextDisclaimer
import se.caldevio.android.kotlin.survey.question.model.graph.GraphQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.util.boolWithDefault

/**
 * Template for a PHOTO node. Each traversal turns it into a PhotoQuestion.
 */
class GraphPhotoQuestionTemplate(
    override val name: String,
    val title: String,
    val subtitle: String?,
    val questionTextDisclaimer: QuestionTextDisclaimer?,
    val maxPhotos: Int,
    val property: String,
    val validation: JsonSchema,
    override val neighborhood: NodeNeighborhood,
    val bottomButtonConfig: Question.BottomButtonConfig
) : NodeTemplate {

    /**
     * Every traversal gets the same template values, schema included; only fromNode, firstViewedAt
     * and isSubQuestion differ per call.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = PhotoQuestion(
        name, title, subtitle, questionTextDisclaimer, maxPhotos, property, validation,
        neighborhood, bottomButtonConfig, fromNode, firstViewedAt, isSubQuestion
    )

    companion object {

        /**
         * Null when name, property, title, input or its validation are missing. The number of
         * photos is the schema's maxItems for the answer; without one it is not limited.
         */
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood): GraphPhotoQuestionTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            val property = jsonObject.get("property")?.asString ?: return null
            val title = jsonObject.get("title")?.asString ?: return null
            val input = jsonObject.get("input")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
            val validation = GraphQuestion.validationFromInputJson(input) ?: return null
            // Path input.validation.properties.answer.maxItems: {"maxItems": 3} gives 3. A missing
            // properties or answer object, or one that is not an object, falls through to
            // Int.MAX_VALUE.
            val maxPhotos = input.getAsJsonObject("validation").get("properties")?.takeIf { it.isJsonObject }
                ?.asJsonObject?.get("answer")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.get("maxItems")?.asInt ?: Int.MAX_VALUE
            // Gson maps the disclaimer object onto QuestionTextDisclaimer. When the key is absent,
            // get returns null and Gson's fromJson returns null for a null element, so disclaimer
            // stays null.
            val disclaimer = GsonInstance.default.fromJson(jsonObject.get("disclaimer"), QuestionTextDisclaimer::class.java)
            // Null when subtitle is absent or JSON null.
            val subtitle = if (jsonObject.get("subtitle")?.isJsonNull == false) jsonObject.get("subtitle").asString else null
            // Read inline rather than through a shared helper; the arrow is shown unless
            // should_show_next_button_arrow says otherwise.
            val button = Question.BottomButtonConfig(
                jsonObject.get("next_button_title")?.takeIf { !it.isJsonNull }?.asString,
                jsonObject.boolWithDefault("should_show_next_button_arrow", true)
            )
            return GraphPhotoQuestionTemplate(
                name, title, subtitle, disclaimer, maxPhotos, property, validation, neighborhood, button
            )
        }
    }
}

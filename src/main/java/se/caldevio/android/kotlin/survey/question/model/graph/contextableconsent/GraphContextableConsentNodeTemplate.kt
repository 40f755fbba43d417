/*
 * Parses a consent node's JSON into a template and, on each traversal, builds a fresh
 * ContextableConsentQuestion from the same parsed values. Every required field is checked inside
 * from. A template that exists therefore always has a name, a title, a property and one parsed
 * section per input option.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.util.boolWithDefault

/**
 * Template for a CONTEXTABLE_PRESCRIPTION_RECORDS_CONSENT node; the consent's sections are its
 * input options.
 */
class GraphContextableConsentNodeTemplate(
    override val name: String,
    private val title: String,
    private val description: String?,
    private val consent: Consent,
    private val property: String,
    override val neighborhood: NodeNeighborhood,
    private val bottomButtonConfig: Question.BottomButtonConfig
) : NodeTemplate {

    /**
     * The template holds no per-pass state. Each traversal gets its own question with its own
     * checked flag and view times, while the same Consent instance is passed to every one.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = ContextableConsentQuestion(
        name, title, description, consent, property, neighborhood, bottomButtonConfig, fromNode, firstViewedAt, isSubQuestion
    )

    companion object {

        /**
         * Null when name, property, title or the input options are missing, or when a section does
         * not parse.
         */
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood): GraphContextableConsentNodeTemplate? {
            val name = jsonObject.get("name")?.asString ?: return null
            val property = jsonObject.get("property")?.asString ?: return null
            val title = jsonObject.get("title")?.asString ?: return null
            val options = jsonObject.get("input")?.takeIf { it.isJsonObject }?.asJsonObject
                ?.get("options")?.takeIf { it.isJsonArray }?.asJsonArray ?: return null
            // The return-nulls sit inside an inline map, so they return from from itself. One
            // non-object option or one section that ConsentSection.from rejects makes the whole
            // node null; nothing is skipped.
            val sections = options.map {
                ConsentSection.from(it.takeIf { it.isJsonObject }?.asJsonObject ?: return null) ?: return null
            }
            // A missing subtitle makes get return null, and null == false is false, so description
            // is null; a JSON null subtitle also gives null.
            val description = if (jsonObject.get("subtitle")?.isJsonNull == false) jsonObject.get("subtitle").asString else null
            // next_button_title is null when absent or JSON null; true is the default passed to
            // boolWithDefault for the arrow flag.
            val button = Question.BottomButtonConfig(
                jsonObject.get("next_button_title")?.takeIf { !it.isJsonNull }?.asString,
                jsonObject.boolWithDefault("should_show_next_button_arrow", true)
            )
            return GraphContextableConsentNodeTemplate(name, title, description, Consent(sections), property, neighborhood, button)
        }
    }
}

/*
 * Turns a picker node's JSON into a template that builds a new GraphPickerQuestion each time the
 * survey graph traverses the node. The companion's from reads the node fields and the input sets
 * and gives null as soon as a required one is missing. The template keeps the sets as plain
 * triples, and createTraversedNode makes new PickerSet objects from them on every call, so the
 * template itself holds no picker state.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.picker

import com.google.gson.JsonObject

import se.caldevio.android.kotlin.survey.question.model.PickerSet
import se.caldevio.android.kotlin.survey.question.model.PickerValue
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.NodeTemplate
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.util.boolWithDefault

/**
 * The sets are stored raw as (title, values, default value) rather than as PickerSet, so each
 * traversal can get its own PickerSet objects.
 */
class GraphPickerQuestionTemplate(
    override val name: String,
    private val label: String,
    private val description: String?,
    private val sets: List<Triple<String, List<PickerValue>, String?>>,
    private val centerSplit: String?,
    private val property: String,
    override val neighborhood: NodeNeighborhood,
    private val bottomButtonConfig: Question.BottomButtonConfig
) : NodeTemplate {

    /**
     * Each traversal gets its own sets, so a choice made on one path does not show on another.
     */
    override fun createTraversedNode(
        fromNode: TraversableGraphNode?,
        firstViewedAt: Long,
        isSubQuestion: Boolean
    ): TraversableGraphNode = GraphPickerQuestion(
        name, label, description,
        sets.map { (title, values, defaultValue) -> PickerSet(title, values, defaultValue) },
        centerSplit, property, neighborhood, bottomButtonConfig, fromNode, firstViewedAt, isSubQuestion
    )

    companion object {

        /**
         * input {options: [{title, values: [{answer_id, sample_point_name, value}], default_value?}],
         * center_split?}; null when name, property, title or the sets are missing.
         */
        fun from(jsonObject: JsonObject, neighborhood: NodeNeighborhood): GraphPickerQuestionTemplate? {
            // Each required field returns null from from when it is absent, and the title is kept
            // as the label.
            val name = jsonObject.get("name")?.asString ?: return null
            val property = jsonObject.get("property")?.asString ?: return null
            val label = jsonObject.get("title")?.asString ?: return null
            val input = jsonObject.get("input")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
            // Because map is inline, the return null inside it leaves from itself and not just the
            // lambda, so one set without a title drops the whole template. An options field that
            // is missing, is not an array or is empty also gives null.
            val sets = input.get("options")?.takeIf { it.isJsonArray }?.asJsonArray?.map { element ->
                val set = element.asJsonObject
                Triple(
                    set.get("title")?.asString ?: return null,
                    PickerValue.from(set.get("values")?.takeIf { it.isJsonArray }?.asJsonArray),
                    set.get("default_value")?.takeIf { !it.isJsonNull }?.asString
                )
            }?.takeIf { it.isNotEmpty() } ?: return null
            // The takeIf guards here and on default_value are needed because asString throws on
            // JSON null, so an explicit null is read as absent.
            val centerSplit = input.get("center_split")?.takeIf { !it.isJsonNull }?.asString
            // The == false test treats a missing subtitle (null) and a JSON null subtitle alike,
            // and both give no description.
            val description = if (jsonObject.get("subtitle")?.isJsonNull == false) jsonObject.get("subtitle").asString else null
            // A missing or null next_button_title gives null, and the arrow flag falls back to
            // true when should_show_next_button_arrow is not set.
            val button = Question.BottomButtonConfig(
                jsonObject.get("next_button_title")?.takeIf { !it.isJsonNull }?.asString,
                jsonObject.boolWithDefault("should_show_next_button_arrow", true)
            )
            return GraphPickerQuestionTemplate(name, label, description, sets, centerSplit, property, neighborhood, button)
        }
    }
}

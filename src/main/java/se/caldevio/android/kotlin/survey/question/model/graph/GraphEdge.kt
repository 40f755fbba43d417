package se.caldevio.android.kotlin.survey.question.model.graph

import com.github.fge.jackson.JsonLoader
import com.github.fge.jsonschema.main.JsonSchema
import com.github.fge.jsonschema.main.JsonSchemaFactory
import com.google.gson.JsonObject

/**
 * An edge to the node named toQuestion, taken when condition (a JSON Schema over the answers so
 * far by property, e.g. {"pain": ["yes"]}) accepts them, or always when it has none. A sub-question
 * edge leads to a node shown on the same page as the node it leaves.
 */
class GraphEdge(
    val toQuestion: String,
    val subQuestion: Boolean,
    val condition: JsonSchema?
) {
    companion object {

        /**
         * Null when to_node is missing or the condition is not a valid schema.
         */
        fun from(json: JsonObject): GraphEdge? {
            val toQuestion = json.get("to_node")?.takeIf { !it.isJsonNull }?.asString ?: return null
            val subQuestion = json.get("sub_question")?.takeIf { !it.isJsonNull }?.asBoolean ?: false
            val conditionJson = json.get("condition")?.takeIf { !it.isJsonNull }
            val condition = if (conditionJson != null) {
                try {
                    JsonSchemaFactory.byDefault().getJsonSchema(JsonLoader.fromString(conditionJson.toString()))
                } catch (e: Exception) {
                    return null
                }
            } else null

            return GraphEdge(toQuestion, subQuestion, condition)
        }
    }
}

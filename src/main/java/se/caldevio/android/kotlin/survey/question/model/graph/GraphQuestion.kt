package se.caldevio.android.kotlin.survey.question.model.graph

import com.github.fge.jackson.JsonLoader
import com.github.fge.jsonschema.main.JsonSchema
import com.github.fge.jsonschema.main.JsonSchemaFactory
import com.google.gson.JsonObject

/**
 * A graph node that takes an answer: its answer is listed under property for the edge conditions,
 * and checked as {"answer": ...} against validation.
 */
interface GraphQuestion {
    val property: String
    val validation: JsonSchema

    companion object {

        /**
         * The schema in the node's input.validation; null when it is missing or not a valid schema.
         */
        fun validationFromInputJson(input: JsonObject): JsonSchema? {
            val validation = input.get("validation")?.takeIf { it.isJsonObject } ?: return null
            return try {
                JsonSchemaFactory.byDefault().getJsonSchema(JsonLoader.fromString(validation.toString()))
            } catch (e: Exception) {
                null
            }
        }
    }
}

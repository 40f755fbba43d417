/*
 * Has the server confirm a graph text answer before the survey moves on. validateAnswer builds a
 * JSON body from the property and the answer stored at that moment, POSTs it, and calls exactly
 * one of the two callbacks depending on the outcome. The caller decides when to run it and what to
 * do afterwards.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.textquestion

import com.github.fge.jsonschema.main.JsonSchema
import com.google.gson.JsonObject

import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.TextQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode

/**
 * A traversed text node whose answer the server also checks, at validationEndpoint, before the
 * survey moves on.
 */
class ValidatedGraphTextQuestion(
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
    from: TraversableGraphNode?,
    firstViewedAt: Long,
    isSubQuestion: Boolean,
    val validationEndpoint: String,
    val validationErrorMessage: String
) : GraphTextQuestion(
    name, label, description, answer, placeholder, style, required, property,
    validation, neighborhood, bottomButtonConfig, from, firstViewedAt, isSubQuestion
) {

    /**
     * POSTs {"property": ..., "answer": ...} to validationEndpoint: any success is valid; an error
     * gives validationErrorMessage.
     */
    fun validateAnswer(onValid: () -> Unit, onInvalid: (message: String) -> Unit) {
        // The body is built at call time, so edits made after validation starts are not sent.
        val body = JsonObject().apply {
            addProperty("property", property)
            // Gson writes a null answer as JSON null, not as an empty string.
            addProperty("answer", answer)
        }
        // Whatever the server sends on failure is ignored, and onInvalid always gets
        // validationErrorMessage.
        HTTP.post(validationEndpoint)
            .body(body)
            .request(onValid, { onInvalid(validationErrorMessage) })
    }
}

/*
 * Shared answer logic for graph questions whose answer is a list of options. It turns the
 * selection into a condition map, a timestamped GraphAnswer of option names and a JSON Schema
 * check of those names.
 */
package se.caldevio.android.kotlin.survey.question.model.graph

import com.github.fge.jackson.JsonLoader
import com.github.fge.jsonschema.main.JsonSchema
import com.google.gson.Gson

import se.caldevio.android.kotlin.survey.question.model.Option

interface TraversableOptionsGraphQuestion : TraversableGraphQuestion {

    val property: String
    val label: String
    val validation: JsonSchema
    val selectedOptions: List<Option>?

    val questionType: String
    val questionAnsweredAt: Long?

    override fun asClientConditionAnswer(): Map<String, List<String>>? {
        val answers = this.selectedOptions ?: return null
        val answerMap = mutableMapOf<String,MutableList<String>>()
        val allAnswers = mutableListOf<String>()
        answers.forEach {
            val name = it.samplePointName
            if (name != null) {
                allAnswers += name

                it.property?.let { prop ->
                    if (answerMap.containsKey(prop)) {
                        answerMap[prop]?.add(name)
                    } else {
                        answerMap[prop] = mutableListOf(name)
                    }
                }
            }
        }

        if (answerMap.containsKey(property)) {
            answerMap[property]?.addAll(allAnswers)
        } else {
            answerMap.put(property, allAnswers)
        }

        return answerMap
    }

    override fun asGraphAnswer(): GraphAnswer? {
        // Needs both an answer time and a selection, otherwise null.
        if (questionAnsweredAt != null && selectedOptions != null)
            return GraphAnswer(this.name, questionAnsweredAt!!, selectedOptions!!.map { it.name })
        return null
    }

    fun isAnswerValid(): Boolean {
        val answers = this.selectedOptions ?: return false
        val mapped = answers.map { it.name }
        // Validates {"answer": [option names]} against the schema; no selection counts as invalid.
        return this.validation.validInstance(JsonLoader.fromString(Gson().toJson(mapOf("answer" to mapped))))
    }
}

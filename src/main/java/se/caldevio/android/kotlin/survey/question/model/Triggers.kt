package se.caldevio.android.kotlin.survey.question.model

import org.json.JSONObject

/**
 * For each option name, the ids of the sub-questions that answer shows, e.g.
 * {"yes": ["since_when"], "no": []}.
 */
class Triggers(private val subQuestionIds: Map<String, List<String>>) {

    fun visibleSubQuestions(answer: String, subQuestions: List<SubQuestion>): List<SubQuestion> {
        val ids = subQuestionIds[answer] ?: return listOf()
        return subQuestions.filter { it.id in ids }
    }

    companion object {
        /**
         * Null for a null object; an option whose value is not an array shows nothing.
         */
        fun get(jsonObject: JSONObject?): Triggers? {
            jsonObject ?: return null
            val map = mutableMapOf<String, List<String>>()
            jsonObject.keys().forEach { key ->
                val ids = jsonObject.optJSONArray(key)
                map[key] = if (ids == null) listOf() else (0 until ids.length()).map { ids.optString(it) }
            }
            return Triggers(map)
        }
    }
}

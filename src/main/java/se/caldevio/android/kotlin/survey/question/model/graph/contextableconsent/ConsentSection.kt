package se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent

import com.google.gson.JsonObject

/**
 * One part of a consent, in content order: the box the user checks, a group of named items, or an
 * info text.
 */
sealed class ConsentSection {
    companion object {

        /**
         * By "type": "checkbox", "group" or "info"; null for another type or a missing label.
         */
        fun from(json: JsonObject): ConsentSection? {
            val label = json.get("label")?.takeIf { !it.isJsonNull }?.asString ?: return null
            val copy = json.get("copy")?.takeIf { !it.isJsonNull }?.asString
            return when (json.get("type")?.takeIf { !it.isJsonNull }?.asString) {
                "checkbox" -> ConsentCheckbox(label)
                "group" -> ConsentGroup(
                    label,
                    copy,
                    json.get("names")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asString } ?: listOf()
                )
                "info" -> ConsentInfo(label, copy)
                else -> null
            }
        }
    }
}

class ConsentCheckbox(val label: String) : ConsentSection()

class ConsentGroup(val label: String, val copy: String?, val names: List<String>) : ConsentSection()

class ConsentInfo(val label: String, val copy: String?) : ConsentSection()

/**
 * What the details dialog of a group or info section shows.
 */
class ConsentQuestionInfo(val title: String, val description: String?)

/**
 * The sections of a consent, in the order they are shown.
 */
class Consent(val content: List<ConsentSection>)

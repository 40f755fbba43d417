package se.caldevio.android.kotlin.survey.question.model

import com.google.gson.annotations.SerializedName

/**
 * A text shown under a question's content, read from the node's "disclaimer" by Gson. The text is
 * attributed (XML) text.
 */
data class QuestionTextDisclaimer(
    @SerializedName("text") val text: String?
)

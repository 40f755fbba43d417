package se.caldevio.android.kotlin.survey.question.model

import com.google.gson.annotations.SerializedName
import se.caldevio.android.kotlin.flex.models.FlexNavigation

/**
 * A text shown under a question's content, read from the node's "disclaimer" by Gson. The text is
 * attributed (XML) text; tapping it takes the navigation, when it has one.
 */
data class QuestionTextDisclaimer(
    @SerializedName("text") val text: String?,
    @SerializedName("navigation") val navigation: FlexNavigation? = null
)

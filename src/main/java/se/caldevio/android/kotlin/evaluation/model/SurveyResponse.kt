/*
 * Gson maps the JSON key post_survey_flow_id onto flowId here.
 */
package se.caldevio.android.kotlin.evaluation.model

import com.google.gson.annotations.SerializedName

data class SurveyResponse(@SerializedName("post_survey_flow_id") val flowId: String)

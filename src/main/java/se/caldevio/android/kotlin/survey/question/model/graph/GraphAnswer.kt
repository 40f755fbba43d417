/*
 * One node's answer as a traversed question reports it, written by Gson as {node, answered_at,
 * answer}.
 */
package se.caldevio.android.kotlin.survey.question.model.graph

import com.google.gson.annotations.SerializedName

data class GraphAnswer(
    @SerializedName("node") val name: String,
    @SerializedName("answered_at") val answeredAt: Long,
    @SerializedName("answer") val answer: Any
)

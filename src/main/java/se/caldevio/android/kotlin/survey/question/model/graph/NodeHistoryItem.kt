/*
 * Gson-serialized record of one visited graph node: the node name, its last view time and, for
 * question nodes, the answer time and answer from asGraphAnswer.
 */
package se.caldevio.android.kotlin.survey.question.model.graph

import com.google.gson.annotations.SerializedName

data class NodeHistoryItem(
    @SerializedName("node") val name: String,
    @SerializedName("visited_at") val visitedAt: Long,
    @SerializedName("answered_at") var answeredAt: Long? = null,
    @SerializedName("answer") var answer: Any? = null
) {
    companion object {
        /**
         * Reads viewed.last(), so viewed must hold at least one time or this throws; nodes that
         * are not questions get null answer fields.
         */
        fun from(question: TraversableGraphNode): NodeHistoryItem {
            if (question is TraversableGraphQuestion) {
                return NodeHistoryItem(question.name, question.viewed.last(), question.asGraphAnswer()?.answeredAt, question.asGraphAnswer()?.answer)
            }

            return NodeHistoryItem(question.name, question.viewed.last())
        }
    }
}

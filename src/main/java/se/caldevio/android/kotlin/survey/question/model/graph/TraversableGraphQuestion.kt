package se.caldevio.android.kotlin.survey.question.model.graph

/**
 * A traversed node that takes an answer. Its answer feeds the edge conditions (by property) and
 * the submitted answers.
 */
interface TraversableGraphQuestion : TraversableGraphNode {
    val isSubQuestion: Boolean

    fun asClientConditionAnswer(): Map<String, List<String>>?

    fun asGraphAnswer(): GraphAnswer?
}

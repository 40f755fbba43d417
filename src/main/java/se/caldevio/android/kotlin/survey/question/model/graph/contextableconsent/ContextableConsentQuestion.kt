/*
 * Holds one pass through a consent node: the parsed Consent to show, whether its box is checked,
 * and when it was answered. Setting checked stamps the time and notifies the listener. That time
 * gates the graph answer, while the client-condition answer always reports the current state under
 * property.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent

import androidx.fragment.app.Fragment
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.GraphAnswer
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphQuestion
import se.caldevio.android.kotlin.survey.question.ui.fragment.ContextableConsentQuestionFragment

/**
 * A traversed consent node (view type 200): the user reads the consent's sections and checks its
 * box. The answer, "true" or "false", goes under property.
 */
class ContextableConsentQuestion(
    override val name: String,
    val title: String,
    val description: String?,
    val consent: Consent,
    private val property: String,
    override val neighborhood: NodeNeighborhood,
    override val bottomButtonConfig: Question.BottomButtonConfig,
    override val from: TraversableGraphNode?,
    firstViewedAt: Long,
    override val isSubQuestion: Boolean
) : Question(), TraversableGraphQuestion {

    override val id: String get() = name
    override val type = "consent"
    override val label: String get() = title
    override val trackingPath: String = name
    override val viewType: Int get() = 200
    override val removeOnBack = true

    override val viewed: MutableList<Long> = mutableListOf(firstViewedAt)
    override val to: MutableList<TraversableGraphNode> = mutableListOf()

    private var answeredAt: Long? = null

    /**
     * Every set, even to the value already held, stamps answeredAt with the current time and then
     * tells the listener. The graph answer therefore exists from the first set on, whether the box
     * ends up true or false.
     */
    var checked: Boolean = false
        set(value) {
            field = value
            answeredAt = System.currentTimeMillis()
            listener?.onUpdate(this)
        }

    override val value: Boolean get() = checked

    override fun newInstance(): Fragment = ContextableConsentQuestionFragment.newInstance()

    /**
     * Only a checked box counts as done; an explicit false is stored and reported, but never lets
     * done return true.
     */
    override fun done(): Boolean = checked

    /**
     * Example: with property "p", a checked box gives {"p": ["true"]}, and an unchecked one, set
     * or not, gives {"p": ["false"]}.
     */
    override fun asClientConditionAnswer(): Map<String, List<String>> = mapOf(property to listOf(checked.toString()))

    override fun asGraphAnswer(): GraphAnswer? {
        // Null until checked has been set at least once; the local copy lets the nullable var be
        // used as a non-null Long.
        val answeredAt = answeredAt ?: return null
        return GraphAnswer(name, answeredAt, checked)
    }
}

/*
 * Holds one pass through an options node: the chosen options, in the order they were added, and
 * when they were last changed. select applies radio or checkbox rules, stamps the time and
 * notifies the listener. value, selectedOptions and the form type are all derived from that list,
 * and done delegates to isAnswerValid.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.optionsquestion

import androidx.fragment.app.Fragment
import com.github.fge.jsonschema.main.JsonSchema

import se.caldevio.android.kotlin.survey.question.model.ClearableQuestion
import se.caldevio.android.kotlin.survey.question.model.Option
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.SymptomFormQuestion
import se.caldevio.android.kotlin.survey.question.model.graph.NodeNeighborhood
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableGraphNode
import se.caldevio.android.kotlin.survey.question.model.graph.TraversableOptionsGraphQuestion
import se.caldevio.android.kotlin.survey.question.ui.fragment.OptionsQuestionFragment

/**
 * A traversed list of options: radio buttons (one answer) or checkboxes (any number).
 */
class GraphOptionsQuestion(
    override val name: String,
    override val label: String,
    val description: String?,
    val options: List<Option>,
    val allowOneOption: Boolean,
    override val property: String,
    override val validation: JsonSchema,
    override val neighborhood: NodeNeighborhood,
    override val bottomButtonConfig: Question.BottomButtonConfig,
    override val from: TraversableGraphNode?,
    firstViewedAt: Long,
    override val isSubQuestion: Boolean
) : Question(), TraversableOptionsGraphQuestion, SymptomFormQuestion, ClearableQuestion {

    /**
     * Options are compared by name in isSelected and select, so two Option instances with the same
     * name count as one choice.
     */
    private val selected = mutableListOf<Option>()
    private var answeredAt: Long? = null

    override val id: String get() = name
    /**
     * Fixed at construction from allowOneOption; questionType reports the same string.
     */
    override val type: String = if (allowOneOption) "radiogroup" else "checkbox"
    override val trackingPath: String = name
    override val removeOnBack = true
    override val clearing = true

    /**
     * Titles in selection order, e.g. options A then B give "A, B"; null, not an empty string,
     * when nothing is chosen.
     */
    override val value: String?
        get() = selectedOptions?.joinToString(", ") { it.title }

    override val viewed: MutableList<Long> = mutableListOf(firstViewedAt)
    override val to: MutableList<TraversableGraphNode> = mutableListOf()

    override val questionType: String get() = type
    override val questionAnsweredAt: Long? get() = answeredAt
    override val selectedOptions: List<Option>?
        get() = selected.toList().takeIf { it.isNotEmpty() }

    fun isSelected(option: Option) = selected.any { it.name == option.name }

    /**
     * A radio list keeps only the tapped option; a checkbox list toggles it.
     */
    fun select(option: Option) {
        // Checkbox example: [A], then select(B) gives [A, B], then select(A) gives [B]. Radio:
        // tapping the chosen option again leaves it chosen.
        if (allowOneOption) {
            selected.clear()
            selected.add(option)
        } else if (isSelected(option)) {
            selected.removeAll { it.name == option.name }
        } else {
            selected.add(option)
        }
        answeredAt = System.currentTimeMillis()
        listener?.onUpdate(this)
    }

    /**
     * Also resets the answer time, so questionAnsweredAt, selectedOptions and value read null
     * again; unlike select, it does not call the listener.
     */
    override fun clearAnswer() {
        selected.clear()
        answeredAt = null
    }

    override fun done(): Boolean = isAnswerValid()

    override fun newInstance(): Fragment = OptionsQuestionFragment.newInstance()
}

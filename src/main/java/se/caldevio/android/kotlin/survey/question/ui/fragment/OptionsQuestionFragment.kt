/*
 * Shows a GraphOptionsQuestion as a selectable list and passes taps on to its select.
 * didSetQuestion fixes how many rows are options, getItemViewType maps positions to the title,
 * then the option rows, then sub-question rows, and each tap rebinds the whole list.
 */
package se.caldevio.android.kotlin.survey.question.ui.fragment

import se.caldevio.android.kotlin.survey.question.model.Option
import se.caldevio.android.kotlin.survey.question.model.graph.optionsquestion.GraphOptionsQuestion
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionOptionViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTitleViewHolder

/**
 * A list of options: the title row, then one row per option (view type 15), then any
 * sub-questions.
 */
class OptionsQuestionFragment : QuestionFragment(), QuestionOptionViewHolder.Listener {

    companion object {
        fun newInstance(): QuestionFragment = OptionsQuestionFragment()
    }

    private val optionsQuestion: GraphOptionsQuestion?
        get() = question as? GraphOptionsQuestion

    override fun didSetQuestion() {
        // baseItemsCount covers only the title and the options, and rows from that index on are
        // sub-questions. For example, 3 options give 4, so positions 1 to 3 are options and
        // position 4 onward goes to subQuestion.
        baseItemsCount = 1 + (optionsQuestion?.options?.size ?: 0)
    }

    override fun getItemViewType(position: Int): Int = when {
        // Position 0 is always the title (type 0), and with no question every row is type 0.
        question == null || position == 0 -> 0
        position < baseItemsCount -> QuestionOptionViewHolder.VIEW_TYPE
        else -> subQuestion(position)?.viewType ?: 0
    }

    override fun bindTitle(holder: QuestionTitleViewHolder) {
        holder.setup(optionsQuestion?.label, optionsQuestion?.description)
    }

    override fun bindOption(holder: QuestionOptionViewHolder, position: Int) {
        val question = optionsQuestion ?: return
        // The option index is the position minus one for the title row.
        val option = question.options[position - 1]
        // The fourth argument is true for every option but the last. With 3 options, positions 1
        // and 2 pass true and position 3 passes false.
        holder.setup(
            option,
            question.isSelected(option),
            question.allowOneOption,
            position < question.options.size,
            this,
            question.label,
            position,
            question.options.size
        )
    }

    override fun onSelected(option: Option) {
        optionsQuestion?.select(option)
        // Every row is rebound so that each option shows the selection state after select has run.
        notifyDataSetChanged()
    }
}

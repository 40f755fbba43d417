package se.caldevio.android.kotlin.survey.question.ui.fragment

import se.caldevio.android.kotlin.survey.question.model.Option
import se.caldevio.android.kotlin.survey.question.model.graph.binaryquestion.BinaryQuestion
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionBinaryViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTitleViewHolder

/**
 * A choice between two answers: the title row, then the two buttons (view type 11).
 */
class BinaryQuestionFragment : QuestionFragment(), QuestionBinaryViewHolder.Listener {

    companion object {
        fun newInstance(): QuestionFragment = BinaryQuestionFragment()
    }

    private val binaryQuestion: BinaryQuestion?
        get() = question as? BinaryQuestion

    override fun bindTitle(holder: QuestionTitleViewHolder) {
        holder.setup(binaryQuestion?.label, binaryQuestion?.description)
    }

    override fun bindBinary(holder: QuestionBinaryViewHolder) {
        val question = binaryQuestion ?: return
        holder.setup(question.answer, question.left, question.right, this)
    }

    /**
     * Tapping the chosen answer again deselects it (see BinaryQuestion.answer). The rows are
     * rebound, as the answer may show or hide sub-questions.
     */
    override fun onAnswer(answer: Option) {
        binaryQuestion?.answer = answer
        notifyDataSetChanged()
    }
}

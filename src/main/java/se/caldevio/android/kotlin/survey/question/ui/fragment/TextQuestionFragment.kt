/*
 * Backs a free-text survey question: the title row is bound from the question's label and
 * description, and the input row from its stored answer, placeholder, style and label. Each text
 * change from the input holder is written back through setAnswer, with this fragment registered as
 * that holder's listener in bindTextInput.
 */
package se.caldevio.android.kotlin.survey.question.ui.fragment

import se.caldevio.android.kotlin.survey.question.model.TextQuestion
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTextInputViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTitleViewHolder

class TextQuestionFragment : QuestionFragment(), QuestionTextInputViewHolder.Listener {

    companion object {

        // CONSTRUCTOR

        fun newInstance(): QuestionFragment = TextQuestionFragment()
    }

    // QuestionTextInputViewHolder.Listener implementation

    override fun onTextChanged(sender: QuestionTextInputViewHolder, text: String) {
        (question as? TextQuestion)?.apply {
            // The whole current text replaces the answer on every change; nothing is saved if the
            // question is another type.
            setAnswer(text)
        }
    }

    // DATA BINDING

    override fun bindTitle(holder: QuestionTitleViewHolder) {
        // Unlike the as? casts elsewhere, this cast requires the question to be null or a
        // TextQuestion; any other type throws ClassCastException.
        val textQuestion = question as TextQuestion?
        holder.setup(textQuestion?.label, textQuestion?.description)
    }

    override fun bindTextInput(holder: QuestionTextInputViewHolder) {
        (question as? TextQuestion)?.run {
            holder.setup(
                answer,
                placeholder,
                style,
                true,
                this@TextQuestionFragment,
                label
            )
        } ?: return
    }
}

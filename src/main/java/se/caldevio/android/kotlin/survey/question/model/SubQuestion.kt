/*
 * Defines a text-backed sub-question that listens for input changes and stores each change as its
 * answer through setAnswer.
 */
package se.caldevio.android.kotlin.survey.question.model

import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionSubTextInputViewHolder

interface SubQuestion : QuestionSubTextInputViewHolder.Listener, ClearableQuestion {
    val id: String
    val type: String
    val label: String?
    val viewType: Int

    fun setAnswer(answer: String)
    val answer: String?

    override fun onTextChanged(text: String) {
        setAnswer(text)
    }

    fun beforeProceed() {}

}

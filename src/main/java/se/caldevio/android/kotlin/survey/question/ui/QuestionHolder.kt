package se.caldevio.android.kotlin.survey.question.ui

import se.caldevio.android.kotlin.survey.question.model.Question

/**
 * A page that shows one survey question: the question it shows and the layout it inflates.
 */
interface QuestionHolder {
    var question: Question?
    val layout: Int
}

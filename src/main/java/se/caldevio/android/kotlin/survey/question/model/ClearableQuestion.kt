/*
 * Lets going back past a question, when clearing is set, wipe its answer.
 */
package se.caldevio.android.kotlin.survey.question.model

interface ClearableQuestion {
    fun clearAnswer()
}

package se.caldevio.android.kotlin.survey.question.model

/**
 * A question whose answer decides which of its sub-questions are shown.
 */
interface TriggerQuestion {
    val triggers: Triggers?
}

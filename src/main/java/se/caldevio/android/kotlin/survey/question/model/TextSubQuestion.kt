/*
 * Extends SubQuestion with the TextQuestion.Style used to set up its text field.
 */
package se.caldevio.android.kotlin.survey.question.model

interface TextSubQuestion : SubQuestion {
    val style: TextQuestion.Style
}

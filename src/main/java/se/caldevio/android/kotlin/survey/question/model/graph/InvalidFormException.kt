package se.caldevio.android.kotlin.survey.question.model.graph

/**
 * Thrown when a graph survey's JSON can't be made into a form.
 */
object InvalidFormException : Exception("Invalid graph survey form")

package se.caldevio.android.kotlin.survey.question.model

/**
 * Marks a question that can be a page of a SymptomForm.
 */
interface SymptomFormQuestion

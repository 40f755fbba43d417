/*
 * Pairs a step id with a list of practices; its fields match PracticeSelectorMapResult.
 */
package se.caldevio.android.kotlin.flow.steps.practiceselector

import se.caldevio.android.kotlin.flow.steps.practiceselector.model.PracticeSelectorPractice

class PracticeSelectorSearchResult(override val stepId: String, val practices: List<PracticeSelectorPractice>) : PracticeSelector

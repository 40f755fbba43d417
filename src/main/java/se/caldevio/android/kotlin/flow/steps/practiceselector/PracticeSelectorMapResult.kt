/*
 * Carries a step id with a list of PracticeSelectorPractice items, as a PracticeSelector value.
 */
package se.caldevio.android.kotlin.flow.steps.practiceselector

import se.caldevio.android.kotlin.flow.steps.practiceselector.model.PracticeSelectorPractice

class PracticeSelectorMapResult(override val stepId: String, val practices: List<PracticeSelectorPractice>) : PracticeSelector

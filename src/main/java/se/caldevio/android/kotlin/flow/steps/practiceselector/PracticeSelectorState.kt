/*
 * Pairs a step id with a State value as a PracticeSelector.
 */
package se.caldevio.android.kotlin.flow.steps.practiceselector

class PracticeSelectorState(override val stepId: String, val state: State) : PracticeSelector

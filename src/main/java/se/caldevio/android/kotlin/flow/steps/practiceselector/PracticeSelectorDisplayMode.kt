/*
 * Pairs a step id with a DisplayMode as a PracticeSelector value.
 */
package se.caldevio.android.kotlin.flow.steps.practiceselector

class PracticeSelectorDisplayMode(override val stepId: String, val displayMode: DisplayMode) : PracticeSelector

package se.caldevio.android.kotlin.flow.steps.practiceselector

/**
 * A practice selector step goes through the same states as a data search step.
 */
typealias State = se.caldevio.android.kotlin.flow.steps.datasearch.State

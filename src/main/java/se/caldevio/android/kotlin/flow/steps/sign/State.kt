package se.caldevio.android.kotlin.flow.steps.sign

/**
 * A sign step goes through the same states as a data search step (SignStepModel uses that one).
 */
typealias State = se.caldevio.android.kotlin.flow.steps.datasearch.State

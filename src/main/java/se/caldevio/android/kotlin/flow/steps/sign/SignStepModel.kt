/*
 * Holds mutable sign data for a step, starting IDLE with zero polls and no request or response.
 */
package se.caldevio.android.kotlin.flow.steps.sign

import se.caldevio.android.kotlin.flow.steps.datasearch.State

internal class SignStepModel(override val stepId: String, var state: State = State.IDLE, var request: SignRequest? = null, var polls: Int = 0, var response: SignResponse? = null) : SignStep

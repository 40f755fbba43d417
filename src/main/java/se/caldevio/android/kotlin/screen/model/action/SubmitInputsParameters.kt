package se.caldevio.android.kotlin.screen.model.action

/**
 * The submit-inputs payload is the one the screen package already holds.
 */
typealias SubmitInputsParameters = se.caldevio.android.kotlin.screen.SubmitInputsParameters

/*
 * Outcome of a submit, with a message only for 400 errors.
 */
package se.caldevio.android.kotlin.flow.steps.binary

class BinaryStepResult(val stepId: String, val success: Boolean, val message: String? = null)

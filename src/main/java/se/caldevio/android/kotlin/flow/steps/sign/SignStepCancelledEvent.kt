/*
 * Carries a step id with a title and a message, both of which may be null.
 */
package se.caldevio.android.kotlin.flow.steps.sign

internal class SignStepCancelledEvent(override val stepId: String, val title: String?, val message: String?) : SignStep

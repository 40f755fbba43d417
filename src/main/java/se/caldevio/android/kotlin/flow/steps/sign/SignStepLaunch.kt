/*
 * Pairs a step id with a url string as a SignStep value.
 */
package se.caldevio.android.kotlin.flow.steps.sign

class SignStepLaunch(override val stepId: String, val url: String) : SignStep

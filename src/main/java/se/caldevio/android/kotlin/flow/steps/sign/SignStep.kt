package se.caldevio.android.kotlin.flow.steps.sign

/**
 * What SignStepManager reports to a sign step: its model (state), a URL to launch, or that the
 * signing was cancelled. Each names its step by stepId.
 */
sealed interface SignStep {
    val stepId: String
}

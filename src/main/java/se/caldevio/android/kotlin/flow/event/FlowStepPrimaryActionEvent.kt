package se.caldevio.android.kotlin.flow.event

/**
 * Asks the step on screen to perform its primary action (as its next button would).
 */
class FlowStepPrimaryActionEvent

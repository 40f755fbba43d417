package se.caldevio.android.kotlin.flow

import se.caldevio.android.kotlin.flow.steps.FlowStep

/**
 * A flow's new state and, when the server sent one, the step to show.
 */
class FlowEvent(val flowId: String, val state: FlowState, val step: FlowStep? = null)

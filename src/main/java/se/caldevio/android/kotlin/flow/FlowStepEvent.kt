/*
 * Pairs a flow id with a FlowStep value.
 */
package se.caldevio.android.kotlin.flow

import se.caldevio.android.kotlin.flow.steps.FlowStep

class FlowStepEvent(val flowId: String, val step: FlowStep)

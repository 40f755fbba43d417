/*
 * Pairs a flow id with a FlowState value.
 */
package se.caldevio.android.kotlin.flow

class FlowStateEvent(val flowId: String, val state: FlowState)

package se.caldevio.android.kotlin.flow

import se.caldevio.android.kotlin.flex.models.FlexNavigation

/**
 * Where a flow is: waiting on the user (IDLE), loading, failed to load, or completed (with where a
 * flex host goes next, if anywhere).
 */
sealed class FlowState {
    object IDLE : FlowState()
    object LOADING : FlowState()
    object ERROR : FlowState()
    class COMPLETED(val navigation: FlexNavigation? = null) : FlowState()
}

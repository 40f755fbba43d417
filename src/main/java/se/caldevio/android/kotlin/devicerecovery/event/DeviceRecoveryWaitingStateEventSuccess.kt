/*
 * Success result wrapping the received DeviceRecoveryWaitingState, as the other branch of the
 * waiting-state event.
 */
package se.caldevio.android.kotlin.devicerecovery.event

import se.caldevio.android.kotlin.devicerecovery.model.DeviceRecoveryWaitingState

class DeviceRecoveryWaitingStateEventSuccess(val state: DeviceRecoveryWaitingState) : DeviceRecoveryWaitingStateEvent()

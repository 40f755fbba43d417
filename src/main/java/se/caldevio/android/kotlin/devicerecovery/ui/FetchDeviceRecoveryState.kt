package se.caldevio.android.kotlin.devicerecovery.ui

import java.util.TimerTask
import se.caldevio.android.kotlin.devicerecovery.DeviceRecoveryManager

/**
 * One poll of the recovery status, run by the waiting room's timer while the request is pending;
 * the new state reaches the screen through the manager's state subject.
 */
class FetchDeviceRecoveryState : TimerTask() {
    override fun run() {
        DeviceRecoveryManager.get().fetchDeviceRecoveryWaitingState()
    }
}

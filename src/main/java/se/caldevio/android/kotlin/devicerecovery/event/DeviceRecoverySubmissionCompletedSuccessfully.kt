/*
 * Marks a recovery submission or status fetch that succeeded; carries no data.
 */
package se.caldevio.android.kotlin.devicerecovery.event

object DeviceRecoverySubmissionCompletedSuccessfully : DeviceRecoverySubmissionCompleted()

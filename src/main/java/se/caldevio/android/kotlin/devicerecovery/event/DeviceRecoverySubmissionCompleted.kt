package se.caldevio.android.kotlin.devicerecovery.event

/**
 * The outcome of a device recovery submission or status fetch.
 */
sealed class DeviceRecoverySubmissionCompleted

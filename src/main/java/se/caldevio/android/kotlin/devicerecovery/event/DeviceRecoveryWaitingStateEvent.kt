/*
 * Root of the closed set of results for a device recovery waiting-state request.
 */
package se.caldevio.android.kotlin.devicerecovery.event

sealed class DeviceRecoveryWaitingStateEvent

/*
 * Failure result carrying the APIError from a waiting-state request.
 */
package se.caldevio.android.kotlin.devicerecovery.event

import se.caldevio.android.kotlin.api.model.APIError

class DeviceRecoveryWaitingStateEventError(val error: APIError) : DeviceRecoveryWaitingStateEvent()

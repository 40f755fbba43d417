/*
 * Marks a recovery submission or status fetch that failed, carrying its APIError.
 */
package se.caldevio.android.kotlin.devicerecovery.event

import se.caldevio.android.kotlin.api.model.APIError

class DeviceRecoverySubmissionCompletedWithError(val error: APIError) : DeviceRecoverySubmissionCompleted()

package se.caldevio.android.kotlin.flow.steps.ixsafen

import se.caldevio.android.kotlin.api.model.APIError

/**
 * The outcome of asking the server for the capture SDK's credentials.
 */
sealed class IxsafenCredentialsRequestCompleted

class IxsafenCredentialsRequestCompletedSuccessfully(val token: String, val applicantId: String) :
    IxsafenCredentialsRequestCompleted()

class IxsafenCredentialsRequestCompletedWithError(val error: APIError?) : IxsafenCredentialsRequestCompleted()

/**
 * The outcome of handing a completed capture (by its applicant id) to the server.
 */
sealed class IxsafenResultSubmissionCompleted

class IxsafenResultSubmissionCompletedSuccessfully : IxsafenResultSubmissionCompleted()

class IxsafenResultSubmissionCompletedWithError(val error: APIError?) : IxsafenResultSubmissionCompleted()

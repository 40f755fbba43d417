package se.caldevio.android.kotlin.screen.event

import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.api.model.VLError

/**
 * What a screen is doing: loading, showing its parts, empty, done, or failed.
 */
sealed class ViewState

object Loading : ViewState()

object Idle : ViewState()

object Empty : ViewState()

object Finish : ViewState()

/**
 * A failure: either the server's own error (vlError) or a generic title and message with the API
 * error behind it.
 */
data class Error(
    val title: String? = null,
    val message: String? = null,
    val apiError: APIError? = null,
    val vlError: VLError? = null
) : ViewState() {
    constructor(vlError: VLError) : this(vlError.errorTitle, vlError.errorMessage, null, vlError)
}

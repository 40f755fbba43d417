package se.caldevio.android.kotlin.api.model

/**
 * An error that the server words itself, to be shown as it is: a title, a message and the
 * button's title. [code] names the case when the app must act on it (e.g. "kill_device").
 */
data class VLError(
    val code: String?,
    val errorTitle: String,
    val errorMessage: String,
    val buttonTitle: String
)

/**
 * The server's own wording of this error, or null when it sent none.
 */
fun APIError.toVLError(): VLError? = vlError

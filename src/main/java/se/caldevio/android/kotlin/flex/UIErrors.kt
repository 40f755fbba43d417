package se.caldevio.android.kotlin.flex

import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.api.model.toVLError
import se.caldevio.android.kotlin.common.ui.UIState

/**
 * The error dialog for a failed flex call: the server's VL error texts when it sent one (an empty one
 * keeps the dialog's default),
 * otherwise the error's own message and title (the dialog's default button text).
 */
fun toUIError(error: APIError): UIState.Error =
    error.toVLError()?.let {
        UIState.Error(
            message = it.errorMessage,
            title = it.errorTitle.ifEmpty { null },
            buttonText = it.buttonTitle.ifEmpty { null }
        )
    } ?: UIState.Error(message = error.message, title = error.title)

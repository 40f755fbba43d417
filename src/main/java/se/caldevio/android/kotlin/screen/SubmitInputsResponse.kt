package se.caldevio.android.kotlin.screen

import se.caldevio.android.kotlin.screen.model.action.Action

/**
 * The server's answer to submitted inputs: the action to run next, if any.
 */
data class SubmitInputsResponse(
    val action: Action? = null
)

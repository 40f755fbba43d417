/*
 * Carries a form path, a success flag and an APIError that may be null.
 */
package se.caldevio.android.kotlin.flow.steps.form

import se.caldevio.android.kotlin.api.model.APIError

internal class FormContentSubmitted(
    val path: String,
    val success: Boolean,
    val error: APIError? = null
)

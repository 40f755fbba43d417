package se.caldevio.android.kotlin.flow.steps.form

import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.userdetails.model.UserDetailsForm

/**
 * What FormStepManager reports for the form at path: whether it is loading (and where it is
 * submitted), the loaded form (null when loading failed), and the outcome of a submit.
 */
sealed class FormStepContent(val path: String) {
    class FormContentState(path: String, var loading: Boolean, val submitEndpoint: String? = null) : FormStepContent(path)
    class FormContentLoaded(path: String, val form: UserDetailsForm?) : FormStepContent(path)
    class FormContentSubmitted(path: String, val success: Boolean, val error: APIError? = null) : FormStepContent(path)
}

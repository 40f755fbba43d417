/*
 * Carries a form path together with a UserDetailsForm that may be null.
 */
package se.caldevio.android.kotlin.flow.steps.form

import se.caldevio.android.kotlin.userdetails.model.UserDetailsForm

internal class FormContentLoaded(val path: String, val form: UserDetailsForm?)

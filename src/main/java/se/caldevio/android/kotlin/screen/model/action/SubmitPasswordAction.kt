/*
 * An action that posts the password input; its optional payload is ActionData.SubmitPassword, and
 * data is null when none is given.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.screen.model.ActionData

/**
 * Posts the password input to the submit endpoint.
 */
data class SubmitPasswordAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionData.SubmitPassword? = null
) : Action() {
    /**
     * The fixed kind string for this action.
     */
    override val type: String
        get() = "submit_password"
}

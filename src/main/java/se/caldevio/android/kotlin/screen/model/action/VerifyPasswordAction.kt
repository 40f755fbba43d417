/*
 * An action that checks the password input against the verify endpoint; its optional payload is
 * ActionData.VerifyPassword, and data is null when none is given.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.screen.model.ActionData

/**
 * Checks the password input against the verify endpoint.
 */
data class VerifyPasswordAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionData.VerifyPassword? = null
) : Action() {
    /**
     * The fixed kind string for this action.
     */
    override val type: String
        get() = "verify_password"
}

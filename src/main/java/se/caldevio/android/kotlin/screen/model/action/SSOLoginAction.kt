/*
 * Action carrying the SSOLoginConfig for a single sign-on login; it defaults to null.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.login.sso.model.SSOLoginConfig

/**
 * Starts a single sign-on login.
 */
data class SSOLoginAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: SSOLoginConfig? = null
) : Action() {
    /**
     * Constant type label, whatever config it carries.
     */
    override val type: String
        get() = "sso_login"
}

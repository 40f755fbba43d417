/*
 * Action carrying the StartHttpCall whose configuration starts a flex; it defaults to null.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.screen.model.StartHttpCall

/**
 * Starts a flex from its configuration call.
 */
data class FlexStartHttpCallAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: StartHttpCall? = null
) : Action() {
    /**
     * Constant type label, whatever start call it carries.
     */
    override val type: String
        get() = "flex_start"
}

/*
 * Action carrying a FlexChangeHttpCall that changes the flex graph; the call defaults to null.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.screen.model.FlexChangeHttpCall

/**
 * Changes the flex graph through an HTTP call.
 */
data class FlexChangeHttpCallAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: FlexChangeHttpCall? = null
) : Action() {
    /**
     * Constant type label, the same for every call.
     */
    override val type: String
        get() = "flex_change_call"
}

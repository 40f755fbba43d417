/*
 * Action carrying the FlexHttpCall to make inside a flex; the call defaults to null.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.common.network.FlexHttpCall

/**
 * Makes an HTTP call inside a flex.
 */
data class FlexHttpCallAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: FlexHttpCall? = null
) : Action() {
    /**
     * Constant type label, whatever call it carries.
     */
    override val type: String
        get() = "flex_http_call"
}

/*
 * Action that opens search against an endpoint; its data always exists and defaults to an empty
 * endpoint with no context or placeholder.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.screen.model.ActionData
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Opens search against an endpoint.
 */
data class SearchAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: Parameters = Parameters()
) : Action() {
    /**
     * Constant type label for every instance.
     */
    override val type: String
        get() = "search"

    /**
     * Extends ActionData, and ActionType.Search carries this same type.
     */
    data class Parameters(
        val endpoint: String = "",
        val context: String? = null,
        val placeholder: String? = null
    ) : ActionData()
}

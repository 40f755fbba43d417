package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.screen.model.CompletionType

/**
 * Makes an HTTP call, then completes as completionType says.
 */
data class HttpAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: Data? = null
) : Action() {
    override val type: String
        get() = "http"

    /**
     * method is one of get, post, put, patch and delete; post, put and patch send body.
     */
    data class Data(
        val method: String = "get",
        val path: String = "",
        val body: Any? = null,
        val completionType: CompletionType? = null,
        val newResource: String? = null,
        val completionAction: Action? = null
    )
}

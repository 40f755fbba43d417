/*
 * Action with no data that loads the screen again.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Loads the screen again.
 */
data class ReloadAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null
) : Action() {
    /**
     * Constant type label for every instance.
     */
    override val type: String
        get() = "reload"
}

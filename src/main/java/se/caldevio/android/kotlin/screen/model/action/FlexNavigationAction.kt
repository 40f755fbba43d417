/*
 * Action carrying the FlexNavigation to follow inside a flex; it defaults to null.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.flex.models.FlexNavigation

/**
 * Navigates inside a flex.
 */
data class FlexNavigationAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: FlexNavigation? = null
) : Action() {
    /**
     * Constant type label, whatever navigation it carries.
     */
    override val type: String
        get() = "flex_navigate"
}

/*
 * Action whose data is an ActionList of choices; the data defaults to null.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.dialog.ActionList

/**
 * Shows a list of actions to pick from.
 */
data class ActionListAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ActionList? = null
) : Action() {
    /**
     * Constant type label, whatever the data holds.
     */
    override val type: String
        get() = "action_list"
}

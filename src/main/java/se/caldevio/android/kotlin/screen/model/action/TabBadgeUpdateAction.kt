/*
 * An action that carries an AuthorizedContent.TabBadgeUpdate payload to change a tab's badge; the
 * payload defaults to null, so a handler must allow for its absence.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.launch.model.AuthorizedContent

/**
 * Updates the badge of a tab.
 */
data class TabBadgeUpdateAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: AuthorizedContent.TabBadgeUpdate? = null
) : Action() {
    override val type: String
        get() = "tab_badge_update"
}

package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent
import se.caldevio.android.kotlin.screen.model.card.ModifyCard

/**
 * Changes the items of a card on the screen.
 */
data class ModifyCardAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: ModifyCard? = null
) : Action() {
    override val type: String
        get() = "modify_card"
}

/*
 * A payload-free action that asks for a store review; only the closeable flag and the optional
 * tracker event vary between instances.
 */
package se.caldevio.android.kotlin.screen.model.action

import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

/**
 * Asks for a store review.
 */
data class StoreReviewAction(
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null
) : Action() {
    override val type: String
        get() = "store_review"
}

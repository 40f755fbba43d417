/*
 * An action whose data holds Stripe parameters, registered in Action.gsonFactory under TYPE.
 */
package se.caldevio.android.kotlin.screen.model.action

import com.google.gson.JsonObject

import se.caldevio.android.kotlin.payment.model.StripeParameters
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

data class PayWithStripeAction (
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: StripeParameters = emptyData
) : Action() {

    /**
     * A getter with no backing field, so type always equals TYPE.
     */
    override val type: String
        get() = TYPE

    companion object {
        const val TYPE = "payment_stripe_pi_pay"
        /**
         * This is the shared default for data. Because all parameters have defaults, Gson can use
         * the no-arg constructor and keeps this value when the JSON lacks data.
         */
        val emptyData = StripeParameters(null, 0, "", "", null, null, null, null, null, JsonObject(), "")
    }
}

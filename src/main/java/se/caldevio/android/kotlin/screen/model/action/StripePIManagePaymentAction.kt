/*
 * Describes a payment-management action that carries Stripe parameters and reports its kind
 * through a fixed type string. Every property has a default, so an instance can be built with no
 * arguments and then holds the shared empty parameter set.
 */
package se.caldevio.android.kotlin.screen.model.action

import com.google.gson.JsonObject

import se.caldevio.android.kotlin.payment.model.AdjustPurchaseParameters
import se.caldevio.android.kotlin.payment.model.StripePIPaymentParameters
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

data class StripePIManagePaymentAction(
    val value: String? = null,
    override val closeable: Boolean = false,
    val meta: Map<String, String>? = null,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: StripePIPaymentParameters = StripePIManagePaymentAction.emptyData
) : Action() {

    override val type: String
        get() = TYPE

    companion object {
        /**
         * The type getter returns this constant for every instance.
         */
        const val TYPE = "payment_stripe_pi_manage"
        /**
         * Built once in the companion, so every action created without data refers to this same
         * placeholder object.
         */
        val emptyData: StripePIPaymentParameters = StripePIPaymentParameters(
            null,
            0,
            "",
            "",
            JsonObject(),
            AdjustPurchaseParameters("", ""),
            ""
        )
    }
}

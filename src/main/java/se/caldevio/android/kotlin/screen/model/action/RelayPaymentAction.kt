/*
 * An action whose data holds RelayPaymentController parameters, registered in Action.gsonFactory
 * under TYPE.
 */
package se.caldevio.android.kotlin.screen.model.action

import com.google.gson.JsonObject

import se.caldevio.android.kotlin.payment.controller.RelayPaymentController
import se.caldevio.android.kotlin.tracker.CustomStructuredEvent

data class RelayPaymentAction (
    override val closeable: Boolean = false,
    override val snowplowTracker: CustomStructuredEvent? = null,
    override val data: RelayPaymentController.PaymentParameters = emptyData
) : Action() {

    /**
     * A getter with no backing field, so type always equals TYPE.
     */
    override val type: String
        get() = TYPE

    companion object {
        const val TYPE = "payment_relay"
        /**
         * This is the shared default for data. Every parameter has a default, so Gson's no-arg
         * construction keeps this value when the JSON lacks data.
         */
        val emptyData = RelayPaymentController.PaymentParameters("", JsonObject())
    }
}

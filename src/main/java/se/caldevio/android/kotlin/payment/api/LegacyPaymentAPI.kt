/*
 * Sends payment-intent requests through the callback-based HTTP builder. createPaymentIntent posts
 * the chosen payment method, the save-card flag and the relay payload to a caller-given attempt
 * URL. confirmPaymentIntent posts an intent id to a confirm URL. Each call parses the reply into
 * its result class for the success callback, or passes an APIError to the error callback.
 */
package se.caldevio.android.kotlin.payment.api

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.payment.model.StripeAttemptResult

object LegacyPaymentAPI {

    fun createPaymentIntent(paymentMethodId: String, saveCard: Boolean, relayPayload: JsonObject, attemptUrl: String, success: (StripeAttemptResult) -> Unit, error: (APIError) -> Unit) {
        val payload = JsonObject().apply {
            addProperty("payment_method_id", paymentMethodId)
            addProperty("save_card", saveCard)
            // add nests relayPayload as a child object under relay_payload instead of merging its
            // fields into the top level.
            add("relay_payload", relayPayload)
        }

        HTTP.post(attemptUrl)
                .body(payload)
                .request(StripeAttemptResult::class.java, {
                    success.invoke(it)
                }, {
                    error.invoke(it)
                })
    }

    fun confirmPaymentIntent(intentId: String, confirmRequiredActionUrl: String, success: (ConfirmPaymentResponse) -> Unit, error: (APIError) -> Unit) {
        val payload = JsonObject().apply {
            addProperty("intent_id", intentId)
        }

        HTTP.post(confirmRequiredActionUrl)
                .body(payload)
                .request(ConfirmPaymentResponse::class.java, {
                    success.invoke(it)
                }, {
                    error.invoke(it)
                })
    }

}

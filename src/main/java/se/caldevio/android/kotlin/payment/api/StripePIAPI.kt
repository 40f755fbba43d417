/*
 * Sends the payment-intent requests of a Stripe card payment to the backend: starting an attempt,
 * confirming an intent after a required action, setting the customer's default payment method, and
 * fetching an ephemeral key. Every method builds a small JSON body, sends it with HTTP, and passes
 * the parsed response or the APIError to its success or error callback. The class has no fields,
 * so the calls share no state and their order is left to the caller.
 */
package se.caldevio.android.kotlin.payment.api

import com.google.gson.JsonObject

import se.caldevio.android.kotlin.api.HTTP
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.payment.model.StripePIPaymentAttemptResult

class StripePIAPI {

    fun createPaymentIntent(paymentMethodId: String,
                            saveCard: Boolean,
                            relayPayload: JsonObject,
                            attemptUrl: String,
                            returnUrl: String,
                            success: (StripePIPaymentAttemptResult) -> Unit,
                            error: (APIError) -> Unit) {
        val requestJson = JsonObject().apply {
            addProperty("payment_method_id", paymentMethodId)
            addProperty("save_card", saveCard)
            addProperty("return_url", returnUrl)
            // The relay payload is nested whole under relay_payload rather than merged into the
            // top level, so its keys cannot clash with the ones above.
            add("relay_payload", relayPayload)
        }

        // The endpoint comes from the caller, not a fixed path; the response body is parsed into
        // StripePIPaymentAttemptResult and handed over unchanged.
        HTTP.post(attemptUrl).body(requestJson)
                .request(StripePIPaymentAttemptResult::class.java, onSuccess = {
                    success(it)
                }, onError = {
                    error(it)
                }
                )
    }

    fun confirmPaymentIntent(intentId: String,
                             confirmRequiredActionUrl: String,
                             success: (response: ConfirmPaymentResponse) -> Unit,
                             error: (APIError) -> Unit) {
        val requestJson = JsonObject().apply {
            addProperty("intent_id", intentId)
        }

        HTTP.post(confirmRequiredActionUrl).body(requestJson)
                .request(ConfirmPaymentResponse::class.java,
                        onSuccess = { success(it) },
                        onError = { error(it) })
    }

    fun updateCustomerPaymentMethod(paymentMethodId: String,
                                    success: () -> Unit,
                                    error: (APIError) -> Unit) {
        val requestJson = JsonObject().apply {
            addProperty("payment_method_id", paymentMethodId)
        }

        // The response is parsed as JSON but discarded; success gets no arguments.
        HTTP.put("/api/payment/stripe/customer/payment_method/default").body(requestJson)
                .request(JsonObject::class.java,
                        onSuccess = { success() },
                        onError = { error(it) })
    }

    fun fetchEphemeralKey(apiVersion: String,
                          success: (String) -> Unit,
                          error: (APIError) -> Unit) {
        val json = JsonObject()
        json.addProperty("api_version", apiVersion)
        HTTP.post("/api/payment/stripe/customer/modify")
                .body(json)
                .request(JsonObject::class.java, onSuccess = {
                    try {
                        // Same handling as StripeAPIImpl.fetchEphemeralKey: any failure reading
                        // the key is logged remotely and becomes APIError.unknown.
                        val ephemeralKey = it["ephemeral_key"].toString()
                        success(ephemeralKey)
                    } catch (e: Exception) {
                        RemoteLog.e("STRIPE", "missing ephemeral key")
                        error(APIError.unknown)
                    }
                }, onError = { error(it) })
    }
}

/*
 * Implements PaymentRepository by wrapping each argument list into its request model and
 * delegating to PaymentAPI. Nothing is retried or mapped here. A non-2xx reply reaches the caller
 * inside the Response, and network failures surface as exceptions thrown by the suspend call.
 */
package se.caldevio.android.kotlin.payment.api

import com.google.gson.JsonObject
import retrofit2.Response
import se.caldevio.android.kotlin.payment.model.DefaultPaymentMethodInput
import se.caldevio.android.kotlin.payment.model.StripeAttemptInput
import se.caldevio.android.kotlin.payment.model.StripeAttemptResult
import se.caldevio.android.kotlin.payment.model.StripeConfirmInput
import se.caldevio.android.kotlin.payment.model.StripeConfirmResult

class PaymentRepositoryImpl(private val paymentAPI: PaymentAPI) : PaymentRepository {
    /**
     * A null paymentMethodId goes into StripeAttemptInput unchanged.
     */
    override suspend fun attemptPayment(paymentMethodId: String?, saveCard: Boolean, relayPayload: JsonObject, attemptUrl: String): Response<StripeAttemptResult> =
            paymentAPI.attempt(attemptUrl, StripeAttemptInput(paymentMethodId, saveCard, relayPayload))

    override suspend fun confirmIntent(url: String, intentId: String): Response<StripeConfirmResult> =
            paymentAPI.confirmIntent(url, StripeConfirmInput(intentId))

    override suspend fun setDefaultPaymentMethod(paymentMethodId: String): Response<Unit>  =
            paymentAPI.setDefaultPaymentMethod(DefaultPaymentMethodInput(paymentMethodId))
}

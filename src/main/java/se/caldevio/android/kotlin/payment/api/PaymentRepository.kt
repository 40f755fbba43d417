/*
 * Defines the payment operations the app calls, which take plain arguments instead of request
 * models. Koin binds this interface to PaymentRepositoryImpl.
 */
package se.caldevio.android.kotlin.payment.api

import com.google.gson.JsonObject
import retrofit2.Response
import se.caldevio.android.kotlin.payment.model.StripeAttemptResult
import se.caldevio.android.kotlin.payment.model.StripeConfirmResult

interface PaymentRepository {
    /**
     * The attempt URL is passed on each call instead of being fixed in the API.
     */
    suspend fun attemptPayment(paymentMethodId: String?, saveCard: Boolean, relayPayload: JsonObject, attemptUrl: String): Response<StripeAttemptResult>

    suspend fun confirmIntent(url: String, intentId: String): Response<StripeConfirmResult>

    suspend fun setDefaultPaymentMethod(paymentMethodId: String) : Response<Unit>
}

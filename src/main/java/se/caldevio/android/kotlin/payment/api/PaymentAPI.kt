/*
 * Declares the Retrofit endpoints for the coroutine-based payment flow. Each call suspends and
 * returns the raw Response, so callers check the status and error body themselves.
 */
package se.caldevio.android.kotlin.payment.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Url
import se.caldevio.android.kotlin.payment.model.DefaultPaymentMethodInput
import se.caldevio.android.kotlin.payment.model.StripeAttemptInput
import se.caldevio.android.kotlin.payment.model.StripeAttemptResult
import se.caldevio.android.kotlin.payment.model.StripeConfirmInput
import se.caldevio.android.kotlin.payment.model.StripeConfirmResult

interface PaymentAPI {
    @POST
    suspend fun attempt(@Url url: String, @Body input: StripeAttemptInput): Response<StripeAttemptResult>

    @POST
    suspend fun confirmIntent(@Url url: String, @Body input: StripeConfirmInput): Response<StripeConfirmResult>

    /**
     * This is a fixed path, unlike the other two calls. The leading slash resolves it against the
     * host of the Retrofit base URL.
     */
    @PUT("/api/payment/stripe/customer/payment_method/default")
    suspend fun setDefaultPaymentMethod(@Body input: DefaultPaymentMethodInput): Response<Unit>
}

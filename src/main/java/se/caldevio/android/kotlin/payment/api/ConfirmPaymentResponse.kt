package se.caldevio.android.kotlin.payment.api

/**
 * The state of a payment intent after the server confirmed it, as Stripe names it.
 */
data class ConfirmPaymentResponse(val intentStatus: String)

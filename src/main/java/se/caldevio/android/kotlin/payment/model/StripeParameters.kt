/*
 * Groups what a Stripe sheet launch takes: amount, currency, publishable key, optional customer,
 * ephemeral key and display options, and the relay payload and attempt URL.
 */
package se.caldevio.android.kotlin.payment.model

import com.google.gson.JsonObject

data class StripeParameters (
    val defaultPaymentMethodId: String?,
    val centesimalValue: Int,
    val currency: String,
    val publishableKey: String,
    val customerId: String?,
    val ephemeralKeySecret: String?,
    val paymentMethodTypes: List<String>?,
    val paymentSheetButtonTitle: String?,
    val defaultBillingAddressCountry: String?,
    val relayPayload: JsonObject,
    val attemptUrl: String
)

package se.caldevio.android.kotlin.payment.model

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.screen.model.ActionData

/**
 * The data of a "payment_stripe_pi_pay" action: what to charge, with which Stripe key, and where
 * to post the payment attempt (with the relay payload). defaultPaymentMethodId is null when the
 * customer has no stored method.
 */
data class StripePIPaymentParameters(
    val defaultPaymentMethodId: String?,
    val centesimalValue: Int,
    val currency: String,
    val publishableKey: String,
    val relayPayload: JsonObject,
    val adjustPurchase: AdjustPurchaseParameters,
    val attemptUrl: String,
    val customerId: String? = null,
    val ephemeralKeySecret: String? = null,
    val paymentMethodTypes: List<String>? = null,
    val paymentSheetButtonTitle: String? = null,
    val defaultBillingAddressCountry: String? = null
) : ActionData()

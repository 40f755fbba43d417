/*
 * Holds the values a payment action passes on: the first seven fields are required, while
 * customer, ephemeral key, method types, button title and billing country default to null.
 */
package se.caldevio.android.kotlin.payment.model

import com.google.gson.JsonObject
import se.caldevio.android.kotlin.screen.model.ActionData

data class StripePIManagePaymentParameters(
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

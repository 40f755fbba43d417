/*
 * Bundles an optional payment method ID, a save-card flag and a JSON payload.
 */
package se.caldevio.android.kotlin.payment.model

import com.google.gson.JsonObject

data class StripeAttemptInput(val paymentMethodId: String?, val saveCard: Boolean, val relayPayload: JsonObject)

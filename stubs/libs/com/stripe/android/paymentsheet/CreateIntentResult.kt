/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no card is ever charged: the sheets take a card or list the saved ones
 * from the stand-in server, and the app's server confirms (and declines) each intent.
 */
package com.stripe.android.paymentsheet

import com.stripe.android.model.PaymentMethod

sealed class CreateIntentResult {
    data class Success(val clientSecret: String) : CreateIntentResult()
    data class Failure(val cause: Exception, val displayMessage: String? = null) : CreateIntentResult()
}

fun interface CreateIntentCallback {
    suspend fun onCreateIntent(paymentMethod: PaymentMethod, shouldSavePaymentMethod: Boolean): CreateIntentResult
}

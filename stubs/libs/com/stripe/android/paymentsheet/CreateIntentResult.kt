/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no payment is ever made: every sheet, intent look-up and payment result
 * ends in a failure that says so, and no card is ever charged or saved.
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

/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no payment is ever made: every sheet, intent look-up and payment result
 * ends in a failure that says so, and no card is ever charged or saved.
 */
package com.stripe.android

import android.content.Context
import android.content.Intent
import com.stripe.android.model.PaymentIntent

class Stripe(context: Context, val publishableKey: String) {

    fun retrievePaymentIntent(
        clientSecret: String,
        stripeAccountId: String? = null,
        expand: List<String> = emptyList(),
        callback: ApiResultCallback<PaymentIntent>
    ) {
        StripeUnavailable.answer {
            callback.onError(StripeUnavailableException("retrieving payment intent ${clientSecret.substringBefore("_secret")}"))
        }
    }

    /**
     * Takes every result: none can hold a confirmed payment, so each one is reported as an error.
     */
    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        StripeUnavailable.answer {
            callback.onError(StripeUnavailableException("confirming the payment (request $requestCode)"))
        }
        return true
    }
}

/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no card is ever charged: the sheets take a card or list the saved ones
 * from the stand-in server, and the app's server confirms (and declines) each intent.
 */
package com.stripe.android

import com.stripe.android.model.PaymentIntent

data class PaymentIntentResult(val intent: PaymentIntent, val outcome: Int = 0)

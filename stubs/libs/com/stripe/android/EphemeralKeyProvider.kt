/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no payment is ever made: every sheet, intent look-up and payment result
 * ends in a failure that says so, and no card is ever charged or saved.
 */
package com.stripe.android

/**
 * Fetches a customer's ephemeral key from the app's backend for the given Stripe API version.
 */
fun interface EphemeralKeyProvider {
    fun createEphemeralKey(apiVersion: String, keyUpdateListener: EphemeralKeyUpdateListener)
}

interface EphemeralKeyUpdateListener {
    fun onKeyUpdate(stripeResponseJson: String)

    fun onKeyUpdateFailure(responseCode: Int, message: String)
}

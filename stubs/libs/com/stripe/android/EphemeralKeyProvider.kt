/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no card is ever charged: the sheets take a card or list the saved ones
 * from the stand-in server, and the app's server confirms (and declines) each intent.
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

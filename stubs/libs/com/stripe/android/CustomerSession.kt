/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no card is ever charged: the sheets take a card or list the saved ones
 * from the stand-in server, and the app's server confirms (and declines) each intent.
 */
package com.stripe.android

import android.content.Context

/**
 * The app-wide customer: the provider its ephemeral keys are fetched through.
 */
class CustomerSession private constructor(val ephemeralKeyProvider: EphemeralKeyProvider) {
    companion object {
        private var instance: CustomerSession? = null

        @JvmStatic
        fun initCustomerSession(context: Context, ephemeralKeyProvider: EphemeralKeyProvider) {
            instance = CustomerSession(ephemeralKeyProvider)
        }

        @JvmStatic
        fun getInstance(): CustomerSession =
            instance ?: throw IllegalStateException("CustomerSession was not initialized. Call CustomerSession.initCustomerSession().")
    }
}

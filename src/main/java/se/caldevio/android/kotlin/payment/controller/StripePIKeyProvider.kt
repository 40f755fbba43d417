/*
 * Bridges Stripe's EphemeralKeyProvider callback to the backend API: it forwards the API version
 * Stripe asks for and returns the key text through the update listener.
 */
package se.caldevio.android.kotlin.payment.controller

import com.stripe.android.EphemeralKeyProvider
import com.stripe.android.EphemeralKeyUpdateListener
import se.caldevio.android.kotlin.payment.api.StripePIAPI

/**
 * Fetches the customer's ephemeral key from the backend for Stripe's customer session.
 */
class StripePIKeyProvider(private val api: StripePIAPI = StripePIAPI()) : EphemeralKeyProvider {
    override fun createEphemeralKey(apiVersion: String, keyUpdateListener: EphemeralKeyUpdateListener) {
        // A failure passes on the API error's status code and message.
        api.fetchEphemeralKey(
            apiVersion,
            { keyUpdateListener.onKeyUpdate(it) },
            { keyUpdateListener.onKeyUpdateFailure(it.statusCode, it.message) }
        )
    }
}

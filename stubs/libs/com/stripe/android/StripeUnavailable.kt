/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no card is ever charged: the sheets take a card or list the saved ones
 * from the stand-in server, and the app's server confirms (and declines) each intent.
 */
package com.stripe.android

import android.os.Handler
import android.os.Looper
import java.io.IOException

/**
 * The error that the stand-in's calls needing Stripe itself end in.
 */
class StripeUnavailableException(what: String) :
    IOException("Stripe can't be reached from this app: $what was not done, nothing was paid")

internal object StripeUnavailable {
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Answers on the main thread, later, as the SDK answers after its network call.
     */
    fun answer(block: () -> Unit) {
        handler.post(block)
    }
}

/** The client secrets of the intents that the payment sheet attached a card to. */
internal object StripeIntents {
    val attached = mutableSetOf<String>()
}

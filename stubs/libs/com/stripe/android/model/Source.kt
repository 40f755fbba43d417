/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no card is ever charged: the sheets take a card or list the saved ones
 * from the stand-in server, and the app's server confirms (and declines) each intent.
 */
package com.stripe.android.model

/**
 * A Stripe source (the older way of charging a card).
 */
data class Source(val id: String?, val type: String? = null)

/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no payment is ever made: every sheet, intent look-up and payment result
 * ends in a failure that says so, and no card is ever charged or saved.
 */
package com.stripe.android.model

/**
 * A Stripe source (the older way of charging a card).
 */
data class Source(val id: String?, val type: String? = null)

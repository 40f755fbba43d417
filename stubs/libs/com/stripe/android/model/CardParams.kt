/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no payment is ever made: every sheet, intent look-up and payment result
 * ends in a failure that says so, and no card is ever charged or saved.
 */
package com.stripe.android.model

/**
 * A card as typed in: number, expiry and CVC.
 */
data class CardParams(
    val number: String,
    val expMonth: Int,
    val expYear: Int,
    val cvc: String? = null
)

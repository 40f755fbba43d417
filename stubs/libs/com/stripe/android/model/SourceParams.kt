/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no payment is ever made: every sheet, intent look-up and payment result
 * ends in a failure that says so, and no card is ever charged or saved.
 */
package com.stripe.android.model

/**
 * What a source is made from; here only cards.
 */
class SourceParams private constructor(val type: String, val card: CardParams) {
    companion object {
        @JvmStatic
        fun createCardParams(cardParams: CardParams): SourceParams = SourceParams("card", cardParams)
    }
}

/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no card is ever charged: the sheets take a card or list the saved ones
 * from the stand-in server, and the app's server confirms (and declines) each intent.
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

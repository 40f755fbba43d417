/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no card is ever charged: the sheets take a card or list the saved ones
 * from the stand-in server, and the app's server confirms (and declines) each intent.
 */
package com.stripe.android.model

interface StripeIntent {
    val id: String?
    val clientSecret: String?
    val status: Status?

    enum class Status(val code: String) {
        Canceled("canceled"),
        Processing("processing"),
        RequiresAction("requires_action"),
        RequiresConfirmation("requires_confirmation"),
        RequiresPaymentMethod("requires_payment_method"),
        Succeeded("succeeded"),
        RequiresCapture("requires_capture");

        override fun toString() = code

        companion object {
            fun fromCode(code: String?): Status? = values().firstOrNull { it.code == code }
        }
    }
}

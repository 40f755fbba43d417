package se.caldevio.android.kotlin.payment.model

/**
 * The payment-intent attempt's answer, the same as [StripeAttemptResult] (the name the older
 * payment-intent controller and its API use).
 */
typealias StripePIPaymentAttemptResult = StripeAttemptResult

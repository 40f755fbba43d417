/*
 * Wraps the ID of an intent to confirm as a value object.
 */
package se.caldevio.android.kotlin.payment.model

data class StripeConfirmInput(val intentId: String)

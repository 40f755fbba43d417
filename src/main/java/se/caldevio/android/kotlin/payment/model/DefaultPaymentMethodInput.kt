/*
 * Wraps one payment method ID as a value-compared input object.
 */
package se.caldevio.android.kotlin.payment.model

data class DefaultPaymentMethodInput(
    val paymentMethodId: String,
)

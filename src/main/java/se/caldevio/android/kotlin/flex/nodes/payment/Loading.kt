/*
 * A PaymentState holding one blocking flag, where two Loading values are equal when their flags
 * match.
 */
package se.caldevio.android.kotlin.flex.nodes.payment

data class Loading(val blocking: Boolean) : PaymentState()

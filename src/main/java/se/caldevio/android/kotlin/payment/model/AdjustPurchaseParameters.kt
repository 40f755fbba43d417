package se.caldevio.android.kotlin.payment.model

/**
 * The Adjust event a completed purchase is tracked as: its event token, and the order id that keeps
 * one purchase from being counted twice.
 */
data class AdjustPurchaseParameters(
    val eventToken: String,
    val orderId: String
)

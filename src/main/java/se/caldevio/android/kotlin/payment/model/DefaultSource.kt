package se.caldevio.android.kotlin.payment.model

/**
 * The customer's saved card (a Stripe source), as the server describes it.
 */
data class DefaultSource(
    val id: String,
    val brand: String?,
    val last4: String?
)

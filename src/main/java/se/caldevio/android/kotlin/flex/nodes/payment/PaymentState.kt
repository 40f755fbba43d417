/*
 * Lists every state the payment view model can publish, from idle and loading through Stripe sheet
 * launches to success or failure.
 */
package se.caldevio.android.kotlin.flex.nodes.payment

import android.content.Intent
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.payment.model.StripeParameters

sealed class PaymentState {
    data object Idle : PaymentState()

    data class Loading(val blocking: Boolean) : PaymentState()

    data class LaunchPaymentSheet(val stripeParameters: StripeParameters) : PaymentState()

    data class LaunchCustomerSheet(val stripeParameters: StripeParameters) : PaymentState()

    data object PaymentSheetCompleted : PaymentState()

    /**
     * The request code is matched against the Stripe authentication code when the result comes
     * back.
     */
    data class Launch(val intent: Intent, val requestCode: Int): PaymentState()

    data object Success : PaymentState()

    data class Failure(
        val title: String?,
        val message: String?,
        val error: APIError,
    ) : PaymentState() {
        /**
         * Takes title and message from the error, so the UI can read them directly.
         */
        constructor(error: APIError) : this(
            title = error.title,
            message = error.message,
            error = error,
        )
    }
}

/*
 * Declares the callbacks a payment flow reports to: launches, loading changes, success,
 * completion, errors and reload requests, each passing only what that event needs.
 */
package se.caldevio.android.kotlin.payment.model

import android.content.Intent
import se.caldevio.android.kotlin.api.model.APIError

interface PaymentControllerListener {
    fun onPaymentLaunch(intent: Intent, requestCode: Int)
    fun onPaymentCompleted()
    fun onError(error: APIError)
    fun onPaymentSuccess()
    fun onPaymentUpdate(loading: Boolean)
    fun onReloadNeeded()
    /**
     * Both sheet launches receive the same StripeParameters bundle.
     */
    fun onPaymentSheetLaunch(stripeParameters: StripeParameters)
    fun onCustomerSheetLaunch(stripeParameters: StripeParameters)
    fun onPaymentSheetCompleted()
}

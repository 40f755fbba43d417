package se.caldevio.android.kotlin.payment.controller

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe

/**
 * The calls the payment-intent flow makes on Stripe's SDK, with lambdas in place of callbacks.
 */
class StripeSDKController(context: Context, publishableKey: String) {
    private val stripe = Stripe(context, publishableKey)

    /**
     * Runs the intent's next action (3-D Secure); the answer comes to [activity]'s onActivityResult.
     */
    fun handleNextActionForPayment(activity: Activity, clientSecret: String) {
        stripe.handleNextActionForPayment(activity, clientSecret)
    }

    fun isPaymentResult(requestCode: Int, data: Intent?): Boolean = stripe.isPaymentResult(requestCode, data)

    fun onPaymentResult(
        requestCode: Int,
        intent: Intent,
        success: (PaymentIntentResult) -> Unit,
        error: (Exception) -> Unit
    ) {
        stripe.onPaymentResult(requestCode, intent, object : ApiResultCallback<PaymentIntentResult> {
            override fun onSuccess(result: PaymentIntentResult) {
                success(result)
            }

            override fun onError(e: Exception) {
                error(e)
            }
        })
    }
}

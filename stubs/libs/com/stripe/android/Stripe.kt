/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no card is ever charged: an intent is read back as the payment sheet left
 * it, an authentication leaves the intent for the app's server to confirm (which declines it),
 * and sources and payment methods can't be made.
 */
package com.stripe.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.Source
import com.stripe.android.model.SourceParams
import com.stripe.android.model.StripeIntent

class Stripe(context: Context, val publishableKey: String) {

    fun retrievePaymentIntent(
        clientSecret: String,
        stripeAccountId: String? = null,
        expand: List<String> = emptyList(),
        callback: ApiResultCallback<PaymentIntent>
    ) {
        val status = if (clientSecret in StripeIntents.attached) StripeIntent.Status.RequiresConfirmation
            else StripeIntent.Status.RequiresPaymentMethod
        StripeUnavailable.answer {
            callback.onSuccess(PaymentIntent(clientSecret.substringBefore("_secret"), clientSecret, status))
        }
    }

    /**
     * Reads the answer of [handleNextActionForPayment]: the customer is authenticated and the intent
     * waits for the app's server to confirm it. Any other result is an error.
     */
    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        val clientSecret = data?.getStringExtra(EXTRA_CLIENT_SECRET)
        StripeUnavailable.answer {
            if (clientSecret == null) callback.onError(StripeUnavailableException("confirming the payment (request $requestCode)"))
            else callback.onSuccess(PaymentIntentResult(PaymentIntent(clientSecret.substringBefore("_secret"), clientSecret,
                StripeIntent.Status.RequiresConfirmation)))
        }
        return true
    }

    fun createSource(sourceParams: SourceParams, callback: ApiResultCallback<Source>) {
        StripeUnavailable.answer {
            callback.onError(StripeUnavailableException("creating a ${sourceParams.type} source"))
        }
    }

    fun createPaymentMethod(paymentMethodCreateParams: PaymentMethodCreateParams, callback: ApiResultCallback<PaymentMethod>) {
        StripeUnavailable.answer {
            callback.onError(StripeUnavailableException("creating a ${paymentMethodCreateParams.type} payment method"))
        }
    }

    /**
     * The SDK would run the intent's next action (3-D Secure) and answer [activity] under
     * [PAYMENT_REQUEST_CODE]; here the answer comes at once, as an authentication that passed.
     */
    fun handleNextActionForPayment(activity: Activity, clientSecret: String) {
        val data = Intent().putExtra(EXTRA_CLIENT_SECRET, clientSecret)
        val onActivityResult = Activity::class.java.getDeclaredMethod(
            "onActivityResult", Int::class.java, Int::class.java, Intent::class.java
        ).apply { isAccessible = true }
        StripeUnavailable.answer { onActivityResult.invoke(activity, PAYMENT_REQUEST_CODE, Activity.RESULT_OK, data) }
    }

    fun isPaymentResult(requestCode: Int, data: Intent?): Boolean =
        requestCode == PAYMENT_REQUEST_CODE && data != null

    companion object {
        const val PAYMENT_REQUEST_CODE = 50000
        private const val EXTRA_CLIENT_SECRET = "client_secret"
    }
}

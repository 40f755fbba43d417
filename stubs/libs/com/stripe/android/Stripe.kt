/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no payment is ever made: every sheet, intent look-up and payment result
 * ends in a failure that says so, and no card is ever charged or saved.
 */
package com.stripe.android

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.Source
import com.stripe.android.model.SourceParams

class Stripe(context: Context, val publishableKey: String) {

    fun retrievePaymentIntent(
        clientSecret: String,
        stripeAccountId: String? = null,
        expand: List<String> = emptyList(),
        callback: ApiResultCallback<PaymentIntent>
    ) {
        StripeUnavailable.answer {
            callback.onError(StripeUnavailableException("retrieving payment intent ${clientSecret.substringBefore("_secret")}"))
        }
    }

    /**
     * Takes every result: none can hold a confirmed payment, so each one is reported as an error.
     */
    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        StripeUnavailable.answer {
            callback.onError(StripeUnavailableException("confirming the payment (request $requestCode)"))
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
     * [PAYMENT_REQUEST_CODE]; here the answer comes at once and [onPaymentResult] reads it as failed.
     */
    fun handleNextActionForPayment(activity: Activity, clientSecret: String) {
        StripeUnavailable.answer {
            val data = Intent().putExtra(EXTRA_CLIENT_SECRET, clientSecret)
            activity.createPendingResult(
                PAYMENT_REQUEST_CODE, data, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            ).send(activity, Activity.RESULT_OK, data)
        }
    }

    fun isPaymentResult(requestCode: Int, data: Intent?): Boolean =
        requestCode == PAYMENT_REQUEST_CODE && data != null

    companion object {
        const val PAYMENT_REQUEST_CODE = 50000
        private const val EXTRA_CLIENT_SECRET = "client_secret"
    }
}

/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no card is ever charged: the sheets take a card or list the saved ones
 * from the stand-in server, and the app's server confirms (and declines) each intent.
 */
package com.stripe.android.view

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.stripe.android.StripeUnavailable
import com.stripe.android.model.PaymentMethod

/**
 * Opens Stripe's list of the customer's saved payment methods. That screen can't be shown here, so
 * the stand-in answers the activity at once as if the customer closed it without choosing one.
 */
class PaymentMethodsActivityStarter(private val activity: Activity) {

    class Args private constructor(val initialPaymentMethodId: String?) {
        class Builder {
            private var initialPaymentMethodId: String? = null

            fun setInitialPaymentMethodId(initialPaymentMethodId: String?): Builder = apply {
                this.initialPaymentMethodId = initialPaymentMethodId
            }

            fun build(): Args = Args(initialPaymentMethodId)
        }
    }

    /**
     * The method the customer chose, read back from the result intent.
     */
    data class Result(val paymentMethod: PaymentMethod?) {
        companion object {
            const val EXTRA_PAYMENT_METHOD_ID = "extra_payment_method_id"

            @JvmStatic
            fun fromIntent(intent: Intent?): Result? =
                intent?.getStringExtra(EXTRA_PAYMENT_METHOD_ID)?.let { Result(PaymentMethod(it)) }
        }
    }

    fun startForResult(args: Args) {
        StripeUnavailable.answer {
            // Kept: a closed list hands the initially selected method back unchanged, i.e. none.
            val data = Intent()
            activity.createPendingResult(
                REQUEST_CODE, data, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            ).send(activity, Activity.RESULT_CANCELED, data)
        }
    }

    companion object {
        const val REQUEST_CODE = 6000
    }
}

package se.caldevio.android.kotlin.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.stripe.android.PaymentConfiguration
import se.caldevio.android.kotlin.payment.controller.StripeSDKController
import se.caldevio.android.kotlin.payment.model.StripeAttemptResult

/**
 * Runs the authentication (3-D Secure) a payment intent asks for, with no UI of its own. It answers
 * RESULT_OK with Stripe's result data plus the attempt under "payload" and Stripe's request code
 * under "requestCode", so the caller can read the outcome through Stripe's onPaymentResult.
 */
class StripePaymentIntentAuthenticateActivity : AppCompatActivity() {

    private lateinit var stripeSDKController: StripeSDKController
    private var payload: StripeAttemptResult? = null

    companion object {
        private const val EXTRA_PAYLOAD = "payload"
        private const val STATE_STARTED = "started"

        fun createIntent(context: Context, attemptResult: StripeAttemptResult): Intent =
            Intent(context, StripePaymentIntentAuthenticateActivity::class.java).apply {
                putExtra(EXTRA_PAYLOAD, attemptResult)
            }
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        payload = intent.getParcelableExtra(EXTRA_PAYLOAD)
        val attempt = payload ?: run {
            setResult(RESULT_CANCELED, Intent().putExtra("error", "AUTHENTICATE: no payload"))
            finish()
            return
        }
        stripeSDKController = StripeSDKController(this, PaymentConfiguration.getInstance(this).publishableKey)
        // After recreation the authentication already runs; starting it again would ask twice.
        if (savedInstanceState?.getBoolean(STATE_STARTED) != true) {
            stripeSDKController.handleNextActionForPayment(this, attempt.clientSecret)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_STARTED, true)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data != null && stripeSDKController.isPaymentResult(requestCode, data)) {
            setResult(RESULT_OK, Intent(data).apply {
                putExtra(EXTRA_PAYLOAD, payload)
                putExtra("requestCode", requestCode)
            })
            finish()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}

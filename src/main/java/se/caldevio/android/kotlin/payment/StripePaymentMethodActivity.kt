/*
 * Acts as a go-between for Stripe's payment-method picker and has no UI of its own. onCreate
 * starts the picker and preselects the method id given in the launch intent. onActivityResult then
 * copies the picker's result code and data as this activity's own result and finishes.
 */
package se.caldevio.android.kotlin.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.stripe.android.view.PaymentMethodsActivityStarter

class StripePaymentMethodActivity : AppCompatActivity() {

    companion object {
        /**
         * A null id is stored as a null extra, so the picker opens with nothing preselected.
         */
        fun createIntent(context: Context, selectedPaymentMethodId: String? = null): Intent {
            return Intent(context, StripePaymentMethodActivity::class.java).apply {
                putExtra("selectedPaymentMethodId", selectedPaymentMethodId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = PaymentMethodsActivityStarter.Args.Builder()
            .setInitialPaymentMethodId(intent.extras?.getString("selectedPaymentMethodId"))
            .build()
        // The picker's answer comes back through onActivityResult below.
        PaymentMethodsActivityStarter(this).startForResult(args)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only results for request code 6000 are passed on; any other code goes to the default
            // handling.
            6000 -> {
                setResult(resultCode, data)
                finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }
}

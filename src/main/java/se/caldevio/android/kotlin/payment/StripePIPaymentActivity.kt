/*
 * Takes the publishable key from its launch intent, builds a Stripe client with it and sets up the
 * shared card screen, whose pay action calls pay. pay turns the card input into a card payment
 * method through Stripe's createPaymentMethod. The callback either returns the id with the
 * checkbox's save choice or goes through paymentError. The activity also implements TextWatcher so
 * the pay button is enabled only while every card field validates, and the menu's close item
 * behaves like back.
 */
package se.caldevio.android.kotlin.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.stripe.android.ApiResultCallback
import com.stripe.android.Stripe
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.PaymentMethodCreateParams
import se.caldevio.android.R
import se.caldevio.android.databinding.ActivityStripePaymentBinding
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.payment.model.StripePIPaymentMethodResult

/**
 * The add-card screen of the payment-intent flow: the typed card becomes a Stripe payment method,
 * handed back with the save choice under "paymentMethod" (RESULT_OK). A failure comes back as
 * RESULT_CANCELED with an "error" extra; back or close as RESULT_CANCELED with no data.
 */
class StripePIPaymentActivity : BaseActivity(), TextWatcher {

    /**
     * Both lateinit fields are set only in onCreate, after the key check; when the key is missing
     * they stay unset, which is why showLoading checks binding first.
     */
    private lateinit var binding: ActivityStripePaymentBinding
    private lateinit var stripe: Stripe

    companion object {
        /**
         * The key travels under "publishable_key", the same extra onCreate reads; a launch without
         * it ends the screen at once as a failure.
         */
        fun createIntent(context: Context, publishableKey: String): Intent {
            return Intent(context, StripePIPaymentActivity::class.java).apply {
                putExtra("publishable_key", publishableKey)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The return after paymentError keeps onCreate from building stripe or binding once the
        // activity is finishing.
        val publishableKey = intent?.getStringExtra("publishable_key") ?: run {
            paymentError("no publishable_key")
            return
        }
        stripe = Stripe(this, publishableKey)

        binding = setUpCardScreen(this, language, appFont, this) { pay() }
    }

    private fun pay() {
        // Stripe's CardInputWidget gives null cardParams while the input is incomplete or invalid,
        // and then nothing happens: no spinner and no request.
        val cardParams = binding.cardInputWidget.cardParams ?: return
        // The checkbox is read before the request, so the choice sent back is the one at tap time
        // even if it changes while Stripe answers.
        val saveCard = binding.checkBox.isChecked
        showLoading(true)
        stripe.createPaymentMethod(
            PaymentMethodCreateParams.createCard(cardParams),
            object : ApiResultCallback<PaymentMethod> {
                override fun onSuccess(result: PaymentMethod) {
                    // paymentError returns Unit, so returning it ends onSuccess, and it hides the
                    // spinner itself.
                    val id = result.id ?: return paymentError("payment method has no id")
                    showLoading(false)
                    // Example: id "pm_1" with the box checked returns
                    // StripePIPaymentMethodResult("pm_1", true).
                    setResult(RESULT_OK, Intent().putExtra("paymentMethod", StripePIPaymentMethodResult(id, saveCard)))
                    finish()
                }

                override fun onError(e: Exception) {
                    paymentError(e.message)
                }
            }
        )
    }

    private fun showLoading(loading: Boolean) {
        if (!this::binding.isInitialized) return
        binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        // Disabling pay while loading keeps a second tap from creating a second payment method.
        binding.payButton.isEnabled = !loading
    }

    private fun paymentError(error: String?) {
        showLoading(false)
        // A null message becomes the text "ADD CARD: null", because Kotlin string templates print
        // null as "null".
        setResult(RESULT_CANCELED, Intent().putExtra("error", "ADD CARD: $error"))
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.flex, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        prepareCloseItem(menu, language)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Close is routed through onBackPressed so both exits take the same path; the warning raised
     * by that deprecated call is suppressed.
     */
    @Suppress("DEPRECATION")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_flex_close) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun afterTextChanged(s: Editable?) {
        // Runs after every edit, so the button turns on only once the whole card is valid and
        // turns off again as soon as any field becomes invalid.
        binding.payButton.isEnabled = binding.cardInputWidget.validateAllFields()
    }

    /**
     * Only afterTextChanged is needed; the other two TextWatcher methods stay empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}

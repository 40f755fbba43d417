/*
 * Collects card details for Stripe and hands them back to the caller as an activity result.
 * onCreate reads the publishable key from the launch intent, builds the view model with it,
 * observes its state and builds the screen with setUpCardScreen. If the key is missing, it
 * finishes at once with an error result. The pay button passes the widget's card params and the
 * save-card tick to the view model. Its states then drive update: a loading state, a cancel
 * carrying an error, or done carrying the card result. Each card-field edit re-runs validation to
 * set whether the pay button is enabled.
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
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.MenuItemCompat
import androidx.lifecycle.ViewModelProvider
import se.caldevio.android.R
import se.caldevio.android.databinding.ActivityStripePaymentBinding
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.style.base.applyCustomStyle
import se.caldevio.android.kotlin.dynamicbranding.style.button.KryButtonStyle
import se.caldevio.android.kotlin.payment.model.StripeCardResult
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.mediumTitle

/**
 * The activity is its own TextWatcher for the three card fields, so only afterTextChanged does any
 * work.
 */
class StripePaymentActivity : BaseActivity(), TextWatcher {

    private lateinit var binding: ActivityStripePaymentBinding
    private lateinit var model: StripePaymentViewModel

    companion object {
        /**
         * The key goes under "publishable_key", the same extra that onCreate reads back.
         */
        fun createIntent(context: Context, publishableKey: String): Intent {
            return Intent(context, StripePaymentActivity::class.java).apply {
                putExtra("publishable_key", publishableKey)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode is set process-wide before super.onCreate, so this screen is built in light
        // mode from the start.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)
        // If the extra is missing, paymentError finishes the activity with RESULT_CANCELED and an
        // error message.
        intent?.getStringExtra("publishable_key")?.let { publishableKey ->
            val factory = StripePaymentViewModelFactory(publishableKey)
            model = ViewModelProvider(this, factory).get(StripePaymentViewModel::class.java)
            // Null states are skipped; each non-null state goes to update while this activity's
            // lifecycle is active.
            model.state.observe(this) { it?.let(::update) }

            // pay becomes the pay button's click action, and this activity is passed as the field
            // watcher.
            binding = setUpCardScreen(this, language, appFont, this) { pay() }
        } ?: paymentError("no publishable_key")
    }

    private fun update(state: StripePaymentState) {
        // Other state types reach no branch and change nothing.
        when (state) {
            is CreatingSource -> showLoading(true)
            is Cancel -> paymentError(state.message)
            is Done -> completePayment(state.cardResult)
        }
    }

    private fun pay() {
        // cardParams is null while the widget's input is incomplete, so a tap then does nothing;
        // the checkbox tells the model whether to save the card.
        binding.cardInputWidget.cardParams?.let { params ->
            model.getSource(params, binding.checkBox.isChecked)
        }
    }

    private fun showLoading(loading: Boolean) {
        if (loading) {
            binding.progressBar.visibility = View.VISIBLE
            binding.payButton.isEnabled = false
        } else {
            binding.progressBar.visibility = View.GONE
            binding.payButton.isEnabled = true
        }
    }

    private fun completePayment(cardResult: StripeCardResult) {
        showLoading(false)

        val intent = Intent().apply {
            // StripeCardResult goes into the extra whole, so it must be a type that an Intent
            // extra can carry.
            putExtra("card", cardResult)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun paymentError(error: String?) {
        showLoading(false)
        val intent = Intent().apply {
            // The message is prefixed, so a null error yields "ADD CARD: null".
            putExtra("error", "ADD CARD: $error")
        }
        // Unlike leaving by back or close, this cancel carries data with the error message.
        setResult(RESULT_CANCELED, intent)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.flex, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs on each menu preparation, so the close item's title follows the current language.
        prepareCloseItem(menu, language)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_flex_close) {
            // Close acts as back, which leaves the default RESULT_CANCELED set during screen
            // setup.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun afterTextChanged(s: Editable?) {
        // Enabled only when validateAllFields returns true; the comparison with true also treats a
        // null result as not valid.
        binding.payButton.isEnabled = binding.cardInputWidget?.validateAllFields() == true
    }

    /**
     * Only the post-edit callback matters, so this one is left empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}

/**
 * The add-card screen that both add-card activities show: toolbar, pay button (runs [pay]), the
 * save-card box unticked, [watcher] on all three card fields (so the pay button's state is
 * rechecked on every edit), and RESULT_CANCELED as the default result, so leaving by back or
 * close returns it with no data.
 */
internal fun setUpCardScreen(activity: AppCompatActivity, language: Language, appFont: AppFont, watcher: TextWatcher, pay: () -> Unit) =
    ActivityStripePaymentBinding.inflate(activity.layoutInflater).apply {
        // The inflated layout becomes the content, so the toolbar exists before it is set as the
        // action bar.
        activity.setContentView(root)
        toolbarStripe.mediumTitle(language.getString("pay_with_card"))
        activity.setSupportActionBar(toolbarStripe)

        payButton.applyCustomStyle(KryButtonStyle.Default)
        payButton.text = language.getString("pay")
        payButton.typeface = appFont.semiBold
        payButton.setOnClickListener { pay() }

        checkBox.text = language.getString("save_card_details")
        checkBox.typeface = appFont.regular
        checkBox.isChecked = false

        cardInputWidget.setCardNumberTextWatcher(watcher)
        cardInputWidget.setExpiryDateTextWatcher(watcher)
        cardInputWidget.setCvcNumberTextWatcher(watcher)
        activity.setResult(AppCompatActivity.RESULT_CANCELED)
    }

/** Shows the close item of the add-card screens' menu, titled for the screen reader. */
internal fun prepareCloseItem(menu: Menu, language: Language) {
    val item = menu.findItem(R.id.menu_flex_close)
    // One localized string serves as both the visible title and the screen-reader description.
    val crossTitle = language.getString("icon32_cross")
    item.isVisible = true
    item.title = crossTitle
    MenuItemCompat.setContentDescription(item, crossTitle)
}

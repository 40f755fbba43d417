/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here: the sheet takes a card and hands the app a payment method, but no card is
 * ever charged; the app's server confirms (and declines) the intent.
 */
package com.stripe.android.paymentsheet

import androidx.annotation.ColorInt
import androidx.annotation.FontRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.stripe.android.StripeIntents
import com.stripe.android.StripeUnavailableException
import com.stripe.android.model.PaymentMethod
import com.stripe.android.view.CardInputWidget
import kotlinx.coroutines.launch

/**
 * Stripe's sheet for paying: it asks for a card, hands the app a payment method through the
 * intent callback and, when the app answers with an intent, attaches the card to it and reports
 * the sheet completed; the intent still needs the app's server to confirm it.
 */
class PaymentSheet private constructor(
    private val fragment: Fragment,
    private val resultCallback: PaymentSheetResultCallback,
    private val createIntentCallback: CreateIntentCallback?
) {

    class Builder(private val resultCallback: PaymentSheetResultCallback) {
        private var createIntentCallback: CreateIntentCallback? = null

        fun createIntentCallback(callback: CreateIntentCallback) = apply { createIntentCallback = callback }

        fun build(fragment: Fragment): PaymentSheet = PaymentSheet(fragment, resultCallback, createIntentCallback)
    }

    /**
     * The intent configuration (mode, amount, currency, method types) is ignored, and the card is
     * taken in a plain dialog. Only merchantDisplayName and primaryButtonLabel are read from the
     * configuration, unlike the library's sheet, which applies the appearance.
     */
    fun presentWithIntentConfiguration(intentConfiguration: IntentConfiguration, configuration: Configuration? = null) {
        val card = CardInputWidget(fragment.requireContext())
        AlertDialog.Builder(fragment.requireContext()).setTitle(configuration?.merchantDisplayName).setView(card)
            .setNegativeButton(android.R.string.cancel) { _, _ -> resultCallback.onPaymentSheetResult(PaymentSheetResult.Canceled) }
            .setPositiveButton(configuration?.primaryButtonLabel ?: "Pay") { _, _ -> pay(card, configuration) }.show()
    }

    private fun pay(card: CardInputWidget, configuration: Configuration?) {
        val number = card.cardParams?.number ?: return resultCallback.onPaymentSheetResult(
            PaymentSheetResult.Failed(IllegalArgumentException("Your card's details are incomplete.")))
        val callback = createIntentCallback ?: return resultCallback.onPaymentSheetResult(
            PaymentSheetResult.Failed(StripeUnavailableException("paying without an intent callback")))
        fragment.lifecycleScope.launch {
            // The payment method's id is built from the card's last four digits rather than
            // created by Stripe. shouldSavePaymentMethod is true whenever a customer is
            // configured, where the library passes the customer's own choice.
            val result = when (val intent = callback.onCreateIntent(PaymentMethod("pm_card_${number.takeLast(4)}", "card"), configuration?.customer != null)) {
                is CreateIntentResult.Success -> PaymentSheetResult.Completed.also { StripeIntents.attached += intent.clientSecret }
                is CreateIntentResult.Failure -> PaymentSheetResult.Failed(intent.cause)
            }
            // Completed is reported without confirming the intent, unlike the library, which
            // confirms it first. Here the client secret only goes into StripeIntents.attached, so
            // retrievePaymentIntent later reports RequiresConfirmation.
            resultCallback.onPaymentSheetResult(result)
        }
    }

    data class IntentConfiguration(
        val mode: Mode,
        val paymentMethodTypes: List<String> = emptyList()
    ) {
        sealed class Mode {
            data class Payment(val amount: Long, val currency: String) : Mode()
            data class Setup(val currency: String? = null) : Mode()
        }
    }

    data class Configuration(
        val merchantDisplayName: String,
        val customer: CustomerConfiguration? = null,
        val defaultBillingDetails: BillingDetails? = null,
        val appearance: Appearance = Appearance(),
        val primaryButtonLabel: String? = null
    ) {
        class Builder(private val merchantDisplayName: String) {
            private var customer: CustomerConfiguration? = null
            private var defaultBillingDetails: BillingDetails? = null
            private var appearance = Appearance()
            private var primaryButtonLabel: String? = null

            fun customer(customer: CustomerConfiguration?) = apply { this.customer = customer }
            fun defaultBillingDetails(details: BillingDetails?) = apply { defaultBillingDetails = details }
            fun appearance(appearance: Appearance) = apply { this.appearance = appearance }
            fun primaryButtonLabel(label: String) = apply { primaryButtonLabel = label }

            fun build() = Configuration(merchantDisplayName, customer, defaultBillingDetails, appearance, primaryButtonLabel)
        }
    }

    data class CustomerConfiguration(val id: String, val ephemeralKeySecret: String)

    data class BillingDetails(
        val address: Address? = null,
        val email: String? = null,
        val name: String? = null,
        val phone: String? = null
    )

    data class Address(
        val city: String? = null,
        val country: String? = null,
        val line1: String? = null,
        val line2: String? = null,
        val postalCode: String? = null,
        val state: String? = null
    )

    data class Appearance(
        val colorsLight: Colors = Colors.defaultLight,
        val colorsDark: Colors = Colors.defaultDark,
        val shapes: Shapes = Shapes.default,
        val typography: Typography = Typography.default,
        val primaryButton: PrimaryButton = PrimaryButton()
    )

    data class Colors(
        @ColorInt val primary: Int,
        @ColorInt val surface: Int,
        @ColorInt val component: Int,
        @ColorInt val onComponent: Int,
        @ColorInt val onSurface: Int,
        @ColorInt val error: Int
    ) {
        companion object {
            val defaultLight = Colors(0xFF635BFF.toInt(), 0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt(), 0xFF30313D.toInt(), 0xFF30313D.toInt(), 0xFFDF1B41.toInt())
            val defaultDark = Colors(0xFF0074D4.toInt(), 0xFF2E2E2E.toInt(), 0xFF424242.toInt(), 0xFFFFFFFF.toInt(), 0xFFFFFFFF.toInt(), 0xFFFF2836.toInt())
        }
    }

    data class Shapes(val cornerRadiusDp: Float, val borderStrokeWidthDp: Float) {
        companion object {
            val default = Shapes(cornerRadiusDp = 6f, borderStrokeWidthDp = 1f)
        }
    }

    data class Typography(val sizeScaleFactor: Float, @FontRes val fontResId: Int?) {
        companion object {
            val default = Typography(sizeScaleFactor = 1f, fontResId = null)
        }
    }

    data class PrimaryButton(
        val shape: PrimaryButtonShape = PrimaryButtonShape(),
        val typography: PrimaryButtonTypography = PrimaryButtonTypography()
    )

    data class PrimaryButtonShape(val cornerRadiusDp: Float? = null, val borderStrokeWidthDp: Float? = null)

    data class PrimaryButtonTypography(@FontRes val fontResId: Int? = null, val fontSizeSp: Float? = null)
}

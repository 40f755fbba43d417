/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no payment is ever made: every sheet, intent look-up and payment result
 * ends in a failure that says so, and no card is ever charged or saved.
 */
package com.stripe.android.paymentsheet

import androidx.annotation.ColorInt
import androidx.annotation.FontRes
import androidx.fragment.app.Fragment
import com.stripe.android.StripeUnavailable
import com.stripe.android.StripeUnavailableException

/**
 * Would show Stripe's sheet for paying: with Stripe out of reach, presenting it reports a failed
 * payment to the result callback, and the intent callback is never asked for an intent.
 */
class PaymentSheet private constructor(
    private val resultCallback: PaymentSheetResultCallback,
    private val createIntentCallback: CreateIntentCallback?
) {

    class Builder(private val resultCallback: PaymentSheetResultCallback) {
        private var createIntentCallback: CreateIntentCallback? = null

        fun createIntentCallback(callback: CreateIntentCallback) = apply { createIntentCallback = callback }

        fun build(fragment: Fragment): PaymentSheet = PaymentSheet(resultCallback, createIntentCallback)
    }

    fun presentWithIntentConfiguration(intentConfiguration: IntentConfiguration, configuration: Configuration? = null) {
        val mode = intentConfiguration.mode
        val what = if (mode is IntentConfiguration.Mode.Payment) {
            "paying ${mode.amount} ${mode.currency} to ${configuration?.merchantDisplayName}"
        } else {
            "setting up a payment method"
        }
        StripeUnavailable.answer {
            resultCallback.onPaymentSheetResult(PaymentSheetResult.Failed(StripeUnavailableException(what)))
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

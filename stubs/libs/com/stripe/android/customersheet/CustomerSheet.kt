/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe can't be
 * reached from here, so no payment is ever made: every sheet, intent look-up and payment result
 * ends in a failure that says so, and no card is ever charged or saved.
 */
package com.stripe.android.customersheet

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.stripe.android.StripeUnavailableException
import com.stripe.android.model.PaymentMethod
import com.stripe.android.paymentsheet.PaymentSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CustomerEphemeralKey private constructor(val customerId: String, val ephemeralKey: String) {
    companion object {
        fun create(customerId: String, ephemeralKey: String) = CustomerEphemeralKey(customerId, ephemeralKey)
    }
}

fun interface CustomerEphemeralKeyProvider {
    suspend fun provideCustomerEphemeralKey(): CustomerAdapter.Result<CustomerEphemeralKey>
}

fun interface SetupIntentClientSecretProvider {
    suspend fun provideSetupIntentClientSecret(customerId: String): CustomerAdapter.Result<String>
}

/**
 * Where the customer sheet gets the customer from: the app's ephemeral key.
 */
class CustomerAdapter private constructor(
    val customerEphemeralKeyProvider: CustomerEphemeralKeyProvider,
    val setupIntentClientSecretProvider: SetupIntentClientSecretProvider?
) {
    sealed class Result<T> {
        class Success<T>(val value: T) : Result<T>()
        class Failure<T>(val cause: Throwable, val displayMessage: String?) : Result<T>()

        companion object {
            fun <T> success(value: T): Result<T> = Success(value)
            fun <T> failure(cause: Throwable, displayMessage: String?): Result<T> = Failure(cause, displayMessage)
        }
    }

    companion object {
        fun create(
            context: Context,
            customerEphemeralKeyProvider: CustomerEphemeralKeyProvider,
            setupIntentClientSecretProvider: SetupIntentClientSecretProvider?
        ) = CustomerAdapter(customerEphemeralKeyProvider, setupIntentClientSecretProvider)
    }
}

sealed class PaymentOptionSelection {
    data class PaymentMethod(val paymentMethod: com.stripe.android.model.PaymentMethod) : PaymentOptionSelection()
}

sealed class CustomerSheetResult {
    data class Selected(val selection: PaymentOptionSelection?) : CustomerSheetResult()
    data class Canceled(val selection: PaymentOptionSelection?) : CustomerSheetResult()
    data class Failed(val exception: Throwable) : CustomerSheetResult()
}

fun interface CustomerSheetResultCallback {
    fun onCustomerSheetResult(result: CustomerSheetResult)
}

/**
 * Would show the customer's saved cards: presenting it first asks the adapter for the customer's
 * ephemeral key (a failure there is the sheet's failure), then fails, as Stripe can't be reached
 * to list or change the cards.
 */
class CustomerSheet private constructor(
    private val fragment: Fragment,
    private val customerAdapter: CustomerAdapter,
    private val callback: CustomerSheetResultCallback
) {
    private var configuration: Configuration? = null

    fun configure(configuration: Configuration) {
        this.configuration = configuration
    }

    fun present() {
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            val result = when (val key = customerAdapter.customerEphemeralKeyProvider.provideCustomerEphemeralKey()) {
                is CustomerAdapter.Result.Failure -> CustomerSheetResult.Failed(key.cause)
                is CustomerAdapter.Result.Success -> CustomerSheetResult.Failed(
                    StripeUnavailableException("listing the cards of customer " + key.value.customerId)
                )
            }
            callback.onCustomerSheetResult(result)
        }
    }

    data class Configuration(
        val merchantDisplayName: String,
        val appearance: PaymentSheet.Appearance,
        val defaultBillingDetails: PaymentSheet.BillingDetails?
    ) {
        class Builder internal constructor(private val merchantDisplayName: String) {
            private var appearance = PaymentSheet.Appearance()
            private var defaultBillingDetails: PaymentSheet.BillingDetails? = null

            fun appearance(appearance: PaymentSheet.Appearance) = apply { this.appearance = appearance }
            fun defaultBillingDetails(details: PaymentSheet.BillingDetails) = apply { defaultBillingDetails = details }

            fun build() = Configuration(merchantDisplayName, appearance, defaultBillingDetails)
        }

        companion object {
            fun builder(merchantDisplayName: String) = Builder(merchantDisplayName)
        }
    }

    companion object {
        fun create(fragment: Fragment, customerAdapter: CustomerAdapter, callback: CustomerSheetResultCallback) =
            CustomerSheet(fragment, customerAdapter, callback)
    }
}

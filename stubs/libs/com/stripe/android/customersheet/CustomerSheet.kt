/*
 * Stand-in for Stripe's Android SDK (billing): only the members the app calls. Stripe itself can't
 * be reached from here: the customer sheet lists the customer's cards from the stand-in server (the
 * `caldevio.server` setting), which plays Stripe's API, and lets the customer choose one.
 */
package com.stripe.android.customersheet

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonParser
import com.stripe.android.StripeUnavailableException
import com.stripe.android.model.PaymentMethod
import com.stripe.android.paymentsheet.PaymentSheet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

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
 * The customer's saved cards: presenting it first asks the adapter for the customer's ephemeral
 * key (a failure there is the sheet's failure), then lists the customer's cards with that key and
 * reports the one chosen.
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
            // Only the ephemeral key provider is asked; the setup-intent provider is never called.
            // So this stub offers no way to add a card, unlike the library's sheet, which lets the
            // customer add one through a setup intent.
            when (val key = customerAdapter.customerEphemeralKeyProvider.provideCustomerEphemeralKey()) {
                is CustomerAdapter.Result.Failure -> callback.onCustomerSheetResult(CustomerSheetResult.Failed(key.cause))
                is CustomerAdapter.Result.Success -> try {
                    choose(withContext(Dispatchers.IO) { cards(key.value) })
                } catch (e: Exception) {
                    callback.onCustomerSheetResult(CustomerSheetResult.Failed(e))
                }
            }
        }
    }

    /** Stripe's `GET /v1/customers/{id}/payment_methods`: (id, "Brand •••• last4") per card. */
    private fun cards(key: CustomerEphemeralKey): List<Pair<String, String>> {
        // Cards come from the server named by the caldevio.server system property, not from
        // Stripe's API. Without that property the sheet ends in Failed.
        val server = System.getProperty("caldevio.server") ?: throw StripeUnavailableException("listing the cards of customer ${key.customerId}")
        val request = Request.Builder().url("$server/v1/customers/${key.customerId}/payment_methods")
            .header("Authorization", "Bearer ${key.ephemeralKey}").build()
        val body = OkHttpClient().newCall(request).execute().use { if (it.isSuccessful) it.body!!.string() else throw StripeUnavailableException("listing cards (${it.code})") }
        return JsonParser.parseString(body).asJsonObject.getAsJsonArray("data").map { it.asJsonObject }.map {
            it.get("id").asString to it.getAsJsonObject("card").let { c -> "${c.get("brand").asString} •••• ${c.get("last4").asString}" }
        }
    }

    /**
     * Only merchantDisplayName is used, as the dialog title; appearance and default billing
     * details are ignored. Cancelling reports Canceled(null), where the library reports the
     * customer's current selection.
     */
    private fun choose(cards: List<Pair<String, String>>) {
        AlertDialog.Builder(fragment.requireContext()).setTitle(configuration?.merchantDisplayName)
            .setItems(cards.map { it.second }.toTypedArray()) { _, which ->
                callback.onCustomerSheetResult(CustomerSheetResult.Selected(PaymentOptionSelection.PaymentMethod(PaymentMethod(cards[which].first, "card"))))
            }
            .setOnCancelListener { callback.onCustomerSheetResult(CustomerSheetResult.Canceled(null)) }.show()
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

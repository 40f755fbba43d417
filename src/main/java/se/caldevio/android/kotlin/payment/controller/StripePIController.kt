/*
 * Runs a card payment through Stripe PaymentIntents and reports progress, success and errors to a
 * PaymentControllerListener. The caller first runs init, then launchPayment or manageCards, and
 * must pass each activity result back through handleStripeResult. Flows go through two request
 * codes: 151 for the add-card and manage-cards screens and 6 for authentication. A result may lead
 * to creating a payment intent, confirming it, or starting the authentication screen. The busy
 * flag is set with onPaymentUpdate(true) and cleared with onPaymentUpdate(false), and the create
 * and confirm steps pass it between them.
 */
package se.caldevio.android.kotlin.payment.controller

import android.app.Activity
import android.content.Intent
import com.google.gson.JsonObject
import com.stripe.android.CustomerSession
import com.stripe.android.PaymentConfiguration
import com.stripe.android.model.StripeIntent
import com.stripe.android.view.PaymentMethodsActivityStarter
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.KryApplication
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.payment.StripePIPaymentActivity
import se.caldevio.android.kotlin.payment.StripePaymentIntentAuthenticateActivity
import se.caldevio.android.kotlin.payment.StripePaymentMethodActivity
import se.caldevio.android.kotlin.payment.api.StripePIAPI
import se.caldevio.android.kotlin.payment.model.AdjustPurchaseParameters
import se.caldevio.android.kotlin.payment.model.PaymentControllerListener
import se.caldevio.android.kotlin.payment.model.StripePIPaymentAttemptResult
import se.caldevio.android.kotlin.payment.model.StripePIPaymentMethodResult
import se.caldevio.android.kotlin.util.Language

class StripePIController(val listener: PaymentControllerListener) : KoinComponent {
    private val language: Language by inject()
    /**
     * Set only by init. The public entry points check it before reading any field.
     */
    private lateinit var args: StripePIControllerData
    /**
     * Built in init and used only when handling the result of the authentication screen.
     */
    private lateinit var stripeSDKController: StripeSDKController
    private val api: StripePIAPI = StripePIAPI()
    val requestCodeCreateManagePaymentMethod = REQUEST_CODE_PI_CREATE__MANAGE_PAYMENT_METHOD

    val requestCodePaymentIntentAuthenticate = REQUEST_CODE_PAYMENT_INTENT_AUTHENTICATE

    /**
     * relayPayload and attemptUrl go unchanged into each create-intent call.
     * defaultPaymentMethodId decides whether launchPayment charges a saved card directly or first
     * opens the add-card screen.
     */
    data class StripePIControllerData(
        val defaultPaymentMethodId: String?,
        val publishableKey: String,
        val adjustPurchase: AdjustPurchaseParameters,
        val attemptUrl: String,
        val relayPayload: JsonObject
    )

    /**
     * Sets up the Stripe SDK's shared PaymentConfiguration and CustomerSession with the
     * publishable key before any screen is launched. It returns the same controller so the call
     * can be chained.
     */
    fun init(stripePIControllerData: StripePIControllerData): StripePIController {
        args = stripePIControllerData
        PaymentConfiguration.init(
            KryApplication.appContext,
            stripePIControllerData.publishableKey
        )
        CustomerSession.initCustomerSession(
            KryApplication.appContext,
            StripePIKeyProvider()
        )
        stripeSDKController =
            StripeSDKController(KryApplication.appContext, args.publishableKey)

        return this
    }

    /**
     * A saved default method is charged at once with saveCard true. Without one, the add-card
     * screen opens and its result continues under request code 151. The method always returns
     * true.
     */
    fun launchPayment(): Boolean {
        checkArgs()

        args.defaultPaymentMethodId?.let {
            createPaymentIntent(
                it,
                true
            )
        } ?: addCard()

        return true
    }

    /**
     * Sets the busy flag before opening the screen. The flag is cleared when the result reaches
     * handleStripeResult.
     */
    fun manageCards(): Boolean {
        checkArgs()
        listener.onPaymentUpdate(true)
        listener.onPaymentLaunch(
            StripePaymentMethodActivity.createIntent(KryApplication.appContext, args.defaultPaymentMethodId),
            requestCodeCreateManagePaymentMethod
        )
        return true
    }

    private fun addCard() {
        listener.onPaymentLaunch(
            StripePIPaymentActivity.createIntent(KryApplication.appContext, args.publishableKey),
            requestCodeCreateManagePaymentMethod
        )
    }

    /**
     * Only reports an error through the listener. It does not stop the caller.
     */
    private fun checkArgs() {
        if (!this::args.isInitialized) {
            notifyError("Action not initialized")
        }
    }

    private fun doOnPaymentSuccess() {
        listener.onPaymentSuccess()
    }

    /**
     * Always returns true. A cancel with an "error" extra is reported as an error, while a plain
     * cancel or an unknown result code only clears the busy flag.
     */
    fun handleStripeResult(resultCode: Int, data: Intent?, requestCode: Int): Boolean {
        when (resultCode) {
            Activity.RESULT_CANCELED -> {
                val error = data?.getStringExtra("error")
                if (error != null) {
                    notifyError(error)
                } else {
                    listener.onPaymentUpdate(false)
                }
            }
            Activity.RESULT_OK -> {
                if (data == null) {
                    notifyError("Payment intent data is null")
                } else {
                    RemoteLog.i(TAG, "handleStripeResult: hasPayload=${data.hasExtra("payload")}")
                    handleIntentResult(data, requestCode)
                }
            }
            else -> listener.onPaymentUpdate(false)
        }
        return true
    }

    /**
     * In the success callback, RequiresConfirmation leaves the busy flag set, because
     * confirmPaymentIntent sets it again and clears it itself. Every other status clears the flag
     * after dispatching, so Processing ends with no further callback.
     */
    private fun createPaymentIntent(paymentMethodId: String, saveCard: Boolean) {
        listener.onPaymentUpdate(true)
        api.createPaymentIntent(
            paymentMethodId,
            saveCard,
            args.relayPayload,
            args.attemptUrl,
            KryApplication.appContext.resources.getString(R.string.app_url_scheme) + "://stripe_redirect",
            {
                when (it.intentStatus) {
                    StripeIntent.Status.Succeeded.code, StripeIntent.Status.RequiresCapture.code -> doOnPaymentSuccess()
                    // The authentication screen reports back under request code 6. That result is
                    // routed to handlePaymentAuthenticateResult.
                    StripeIntent.Status.RequiresAction.code -> listener.onPaymentLaunch(
                        StripePaymentIntentAuthenticateActivity.createIntent(KryApplication.appContext, it),
                        requestCodePaymentIntentAuthenticate
                    )
                    StripeIntent.Status.RequiresConfirmation.code -> confirmPaymentIntent(
                        it.paymentIntentId,
                        it.confirmRequiredActionUrl
                    )
                    StripeIntent.Status.Processing.code -> { }
                    else -> notifyError("Cannot create payment method")
                }

                if (it.intentStatus != StripeIntent.Status.RequiresConfirmation.code) {
                    listener.onPaymentUpdate(false)
                }
            },
            {
                listener.onPaymentUpdate(false)
                notifyError("Cannot create payment method", apiError = it)
            }
        )
    }

    /**
     * The busy flag is cleared before the status is read. Only Succeeded and RequiresCapture count
     * as success, and any other status is reported as an error.
     */
    private fun confirmPaymentIntent(paymentIntentId: String, confirmRequiredActionUrl: String) {
        listener.onPaymentUpdate(true)
        api.confirmPaymentIntent(
            paymentIntentId,
            confirmRequiredActionUrl,
            {
                listener.onPaymentUpdate(false)
                when (it.intentStatus) {
                    StripeIntent.Status.Succeeded.code, StripeIntent.Status.RequiresCapture.code -> doOnPaymentSuccess()
                    StripeIntent.Status.Canceled.code -> notifyError("Payment canceled")
                    else -> notifyError("Cannot confirm payment intent")
                }
            },
            {
                listener.onPaymentUpdate(false)
                notifyError("Cannot create payment method", apiError = it)
            }
        )
    }

    private fun handleIntentResult(intent: Intent, requestCode: Int) {
        RemoteLog.i(TAG, "handleIntentResult: hasPayload=${intent.hasExtra("payload")}")


        // The request code picks the path. The add-card screen and the manage-cards screen both
        // use 151, so their results share the second branch.
        if (requestCode == requestCodePaymentIntentAuthenticate) {
            handlePaymentAuthenticateResult(intent)
        } else if (requestCode == requestCodeCreateManagePaymentMethod) {
            // A payment method picked on the manage screen becomes the customer's method. On
            // success the listener is told to reload.
            val result =
                PaymentMethodsActivityStarter.Result.fromIntent(intent)
            result?.paymentMethod?.id?.let {
                listener.onPaymentUpdate(true)
                api.updateCustomerPaymentMethod(
                    it,
                    { listener.onReloadNeeded() },
                    { error ->
                        notifyError("Cannot update payment method", apiError = error)
                    }
                )
            }

            // This check is separate from the one above, so one result can both update the
            // customer's method and start a payment. That happens when it carries both extras.
            val paymentMethodResult = intent.getParcelableExtra<StripePIPaymentMethodResult>("paymentMethod")

            if (paymentMethodResult != null) {
                createPaymentIntent(paymentMethodResult.paymentMethodId, paymentMethodResult.saveCard)
            }
        }
    }

    /**
     * Both the payload and a "requestCode" extra are needed. The SDK result is matched on that
     * request code.
     */
    private fun handlePaymentAuthenticateResult(intent: Intent) {
        RemoteLog.i(TAG, "handlePaymentAuthenticateResult: hasPayload=${intent.hasExtra("payload")}")
        val payload =
            intent.getParcelableExtra<StripePIPaymentAttemptResult>("payload")

        if (payload == null) {
            notifyError("Payload is null")
            return
        }

        // The fallback runs only when the intent has no extras at all, since Bundle.getInt reads a
        // missing key as 0.
        intent.extras?.getInt("requestCode")?.let {
            stripeSDKController.onPaymentResult(it, intent,
                { paymentIntentResult ->
                    when (paymentIntentResult.intent.status) {
                        // Confirmation uses the id and URL from the payload, not from the SDK
                        // result.
                        StripeIntent.Status.RequiresConfirmation -> confirmPaymentIntent(
                            payload.paymentIntentId,
                            payload.confirmRequiredActionUrl
                        )
                        StripeIntent.Status.Succeeded -> doOnPaymentSuccess()
                        else -> notifyError("Cannot authenticate payment")
                    }
                },
                { notifyError("Cannot authenticate payment") }
            )
        } ?: kotlin.run {
            notifyError("Payment intent data is null")
        }
    }

    /**
     * Every error is logged as a warning first. An APIError from the server is passed on
     * unchanged. Otherwise an APIError is built with code -1, a localized message (the errorKey
     * entry, or "stripe_card_error" when errorKey is null) and the localized "error" title.
     */
    private fun notifyError(error: String, errorKey: String? = null, apiError: APIError? = null) {
        RemoteLog.w(TAG, error)

        if (apiError != null) {
            listener.onError(apiError)
        } else {
            val msg = errorKey?.let {
                language.getString(it)
            } ?: language.getString("stripe_card_error")
            listener.onError(APIError(-1, msg, language.getString("error")))

        }
    }

    companion object {
        private const val TAG = "STRIPE"

        /**
         * Exposed through requestCodePaymentIntentAuthenticate. handleIntentResult compares
         * against it to route authentication results.
         */
        const val REQUEST_CODE_PAYMENT_INTENT_AUTHENTICATE = 6

        const val REQUEST_CODE_REDIRECT = 999

        /**
         * Exposed through requestCodeCreateManagePaymentMethod. It is shared by the add-card and
         * manage-cards launches.
         */
        const val REQUEST_CODE_PI_CREATE__MANAGE_PAYMENT_METHOD = 151

        const val REQUEST_CODE = 150

    }
}

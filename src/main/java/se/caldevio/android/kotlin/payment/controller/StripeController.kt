/*
 * Runs Stripe card payments and saved-card management, reporting each outcome to a
 * PaymentControllerListener. init must run first, because it stores the StripeParameters and
 * builds the Stripe client that later steps read. A payment with a saved default method goes
 * through LegacyPaymentAPI, and may open an authentication activity whose result comes back
 * through handleStripeResult. A payment-sheet payment goes through createAndConfirmIntent and then
 * onPaymentSheetResult or onPaymentCompleted, which share the stripeAttemptResult field.
 * PaymentRepository calls started with launch run on IO and switch to Main before calling the
 * listener, and most failures pass through notifyError.
 */
package se.caldevio.android.kotlin.payment.controller

import android.app.Activity
import android.content.Intent
import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.PaymentIntentResult
import com.stripe.android.Stripe
import com.stripe.android.customersheet.CustomerSheetResult
import com.stripe.android.customersheet.PaymentOptionSelection
import com.stripe.android.model.PaymentIntent
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.StripeIntent
import com.stripe.android.paymentsheet.CreateIntentResult
import com.stripe.android.paymentsheet.PaymentSheetResult
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.KryApplication
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.payment.StripePaymentIntentAuthenticateActivity
import se.caldevio.android.kotlin.payment.api.LegacyPaymentAPI
import se.caldevio.android.kotlin.payment.api.PaymentRepository
import se.caldevio.android.kotlin.payment.model.PaymentControllerListener
import se.caldevio.android.kotlin.payment.model.StripeAttemptResult
import se.caldevio.android.kotlin.payment.model.StripeParameters
import se.caldevio.android.kotlin.util.Language

/**
 * Controller for Stripe payments and payment method management.
 *
 * Outcomes of the payment process are reported to the given [PaymentControllerListener].
 */
class StripeController(
    val listener: PaymentControllerListener,
    private val paymentRepository: PaymentRepository
) : KoinComponent, CoroutineScope {
    /**
     * The context has only the IO dispatcher, so every launch in this class starts on IO. The
     * blocks below switch to Dispatchers.Main before touching the listener.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO


    /**
     * Set only by init. checkArgs and doOnPaymentSuccess test whether it is initialized, and the
     * payment paths read relayPayload, attemptUrl and defaultPaymentMethodId from it.
     */
    private lateinit var stripeParameters: StripeParameters

    /**
     * Built in init from the publishable key. onPaymentCompleted and onPaymentResult use it, so
     * calling them before init throws UninitializedPropertyAccessException.
     */
    private lateinit var stripe: Stripe
    /**
     * Written by createAndConfirmIntent only when the backend reports RequiresConfirmation or
     * RequiresAction, and cleared at the start of each attempt. onPaymentCompleted reads it to
     * decide whether the intent needs a follow-up check.
     */
    private var stripeAttemptResult: StripeAttemptResult? = null
    private val language by inject<Language>()
    /**
     * The same code is passed to listener.onPaymentLaunch and matched again in handleIntentResult,
     * so the authentication result can be recognised when it returns.
     */
    val requestCodePaymentIntentAuthenticate = REQUEST_CODE_PAYMENT_INTENT_AUTHENTICATE

    /**
     * Returns this so construction and init can be chained. Calling it again replaces both the
     * parameters and the Stripe client.
     */
    fun init(stripeParameters: StripeParameters): StripeController {
        this.stripeParameters = stripeParameters

        // Configures the global Stripe PaymentConfiguration with the same publishable key that the
        // local Stripe instance uses below.
        PaymentConfiguration.init(KryApplication.appContext, stripeParameters.publishableKey)
        this.stripe = Stripe(KryApplication.appContext, stripeParameters.publishableKey)

        return this
    }

    /**
     * Launches a payment.  Uses the default payment method when one is set, otherwise asks the listener
     * to launch the payment sheet for adding a card.
     */
    fun launchPayment() {
        checkArgs()

        // When defaultPaymentMethodId is non-null the saved card is charged directly. When it is
        // null, the elvis branch opens the payment sheet to add a card.
        stripeParameters.defaultPaymentMethodId?.also {
            launchPaymentForDefaultMethod(it)
        } ?: addCard()
    }

    /**
     * Launches administration of payments.  This will use the Stripe dialog for managing cards.
     */
    fun manageCards() {
        checkArgs()
        // Marks the listener busy before the customer sheet opens. onCustomerSheetResult later
        // reports the selection.
        listener.onPaymentUpdate(true)
        listener.onCustomerSheetLaunch(stripeParameters)
    }

    /**
     * This is used to add payment methods by calling the onPaymentSheetLaunch method of the listener
     * passed to this controller.
     */
    private fun addCard() {
        listener.onPaymentSheetLaunch(stripeParameters)
    }

    private fun checkArgs() {
        // The ::property.isInitialized check is the only way to test a lateinit var without
        // throwing.
        if (!::stripeParameters.isInitialized) {
            notifyError("Action not initialized")
            return
        }
    }

    private fun doOnPaymentSuccess(): Unit {
        // Unlike checkArgs, this throws instead of reporting through the listener.
        if (!::stripeParameters.isInitialized) throw UninitializedPropertyAccessException("stripeParameters")

        listener.onPaymentSuccess()

    }

    /**
     * Handles the result of an activity launched for a Stripe payment intent.
     *
     * @param resultCode Code of the result of the operation (i.e. [Activity.RESULT_OK]).
     * @param data Intent returned from the result of the operation.
     * @param requestCode The request code.
     */
    fun handleStripeResult(resultCode: Int, data: Intent?, requestCode: Int): Boolean {
        // Every branch ends with true, so the caller always treats the result as consumed,
        // including for request codes that handleIntentResult ignores.
        when (resultCode) {
            Activity.RESULT_CANCELED -> {
                // A cancelled activity may carry an "error" string extra. When it does, that is
                // reported as an error. Otherwise the cancel only clears the busy state.
                val error = data?.getStringExtra("error")
                error?.also {
                    notifyError(it)
                    return true
                }

                listener.onPaymentUpdate(false)
            }

            Activity.RESULT_OK -> {
                // With data, the result is routed by request code. A RESULT_OK without data is
                // reported as an error.
                data?.also {
                    handleIntentResult(it, requestCode)
                    return true
                }

                notifyError("Payment intent data is null")
            }

            else -> {
                listener.onPaymentUpdate(false)
            }
        }

        return true
    }

    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult) {
        when (paymentSheetResult) {
            is PaymentSheetResult.Canceled -> Unit // Do nothing
            is PaymentSheetResult.Failed -> {
                // Canceled is ignored. Failed reports the sheet's error message. Completed
                // notifies the listener twice: first that the sheet completed, then that the
                // payment completed.
                notifyError("Payment failed\n${paymentSheetResult.error.message}")
                return
            }

            is PaymentSheetResult.Completed -> {
                listener.onPaymentSheetCompleted()
                listener.onPaymentCompleted()
            }
        }
    }

    fun onPaymentCompleted() {
        // Copies the mutable property into a local val so it can be smart-cast to non-null and
        // used inside the callback below.
        val stripeAttemptResult = stripeAttemptResult
        if (stripeAttemptResult != null) {
            stripe.retrievePaymentIntent(
                stripeAttemptResult.clientSecret,
                callback = object : ApiResultCallback<PaymentIntent> {
                    override fun onSuccess(result: PaymentIntent) {
                        // The intent is fetched again by client secret because the sheet may have
                        // run the required action. For example, an attempt that returned
                        // RequiresAction and is now Succeeded ends in onPaymentSuccess, while one
                        // still at RequiresConfirmation is confirmed through the backend.
                        when (result.status) {
                            StripeIntent.Status.RequiresConfirmation -> {
                                confirmIntent(stripeAttemptResult)
                            }

                            StripeIntent.Status.Succeeded,
                            StripeIntent.Status.RequiresCapture -> {
                                listener.onPaymentSuccess()
                            }

                            else -> {
                                notifyError("Retrieving payment failed\nstatus=${result.status}")
                            }
                        }
                    }

                    override fun onError(e: Exception) {
                        notifyError("Retrieving payment failed\n${e.message}", throwable = e)
                    }
                })
            return
        }

        // No stored attempt means createAndConfirmIntent already saw Succeeded, RequiresCapture or
        // Processing, so success is reported without another lookup.
        listener.onPaymentSuccess()
    }

    private fun confirmIntent(stripeAttemptResult: StripeAttemptResult) {
        // The backend confirmation runs on IO, and the response is handled on Main. A failed
        // response reports its error body text.
        launch {
            val response = paymentRepository.confirmIntent(
                stripeAttemptResult.confirmRequiredActionUrl,
                stripeAttemptResult.paymentIntentId
            )
            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    listener.onPaymentSuccess()
                } else {
                    notifyError("Intent confirmation failed\n${response.errorBody()?.string()}")
                }
            }
        }
    }

    /**
     * Suspend function that the payment sheet's intent creation can await. It sends the chosen
     * method and the save flag to the attempt URL and maps the backend intent status to a
     * CreateIntentResult.
     */
    suspend fun createAndConfirmIntent(
        paymentMethod: PaymentMethod,
        shouldSavePaymentMethod: Boolean
    ): CreateIntentResult {
        return withContext(Dispatchers.IO) {
            // Clears any result left from an earlier attempt, so onPaymentCompleted only follows
            // up on this one.
            this@StripeController.stripeAttemptResult = null
            val response = paymentRepository.attemptPayment(
                paymentMethod.id, shouldSavePaymentMethod,
                stripeParameters.relayPayload, stripeParameters.attemptUrl
            )
            if (response.isSuccessful) {
                val result =
                    response.body() ?: return@withContext handleError("Payment attempt response has no body")

                when (result.intentStatus) {
                    // These statuses need no follow-up, so success is returned without storing the
                    // attempt.
                    StripeIntent.Status.Succeeded.code,
                    StripeIntent.Status.RequiresCapture.code,
                    StripeIntent.Status.Processing.code -> return@withContext CreateIntentResult.Success(result.clientSecret)

                    // These statuses still need action. The attempt is kept so that
                    // onPaymentCompleted can retrieve and, if needed, confirm the intent.
                    StripeIntent.Status.RequiresConfirmation.code,
                    StripeIntent.Status.RequiresAction.code -> {
                        this@StripeController.stripeAttemptResult = result
                        return@withContext CreateIntentResult.Success(result.clientSecret)
                    }

                    else -> return@withContext handleError("Unsupported intent status ${result.intentStatus}")
                }
            } else {
                return@withContext handleError("Unable to create intent\n${response.errorBody()?.string()}")
            }
        }
    }

    /**
     * Canceled is ignored, and Failed is reported with its exception. Selected marks the listener
     * busy and saves the chosen method as the default through the repository.
     */
    fun onCustomerSheetResult(result: CustomerSheetResult) {
        when (result) {
            is CustomerSheetResult.Canceled -> Unit // Do nothing

            is CustomerSheetResult.Failed -> {
                notifyError("Cannot update payment method", throwable = result.exception)
            }

            is CustomerSheetResult.Selected -> {
                listener.onPaymentUpdate(true)

                val paymentMethod: PaymentMethod =
                    (result.selection as PaymentOptionSelection.PaymentMethod).paymentMethod
                val paymentMethodId = paymentMethod.id
                if (paymentMethodId != null) {
                    launch {
                        val response = paymentRepository.setDefaultPaymentMethod(paymentMethodId)
                        withContext(Dispatchers.Main) {
                            if (response.isSuccessful) {
                                // After the default changes, the listener is asked to reload
                                // instead of receiving a payment result.
                                listener.onReloadNeeded()
                            } else {
                                notifyError("Cannot update payment method\n${response.errorBody()?.string()}")
                            }
                        }
                    }
                } else {
                    // A selection whose payment method has no id is reported and no backend call
                    // is made.
                    notifyError("Payment method id is null")
                }
            }
        }
    }

    /**
     * Logs the detailed message remotely, but the Failure shown to the user carries the localized
     * "stripe_generic_error" text instead.
     */
    private fun handleError(errorMessage: String): CreateIntentResult.Failure {
        val error = RuntimeException(errorMessage)
        RemoteLog.w(TAG, "Stripe payment failed with error", error)
        return CreateIntentResult.Failure(error, language.getString("stripe_generic_error"))
    }

    /**
     * Flow for a saved default method. RequiresAction opens the authenticate activity under
     * requestCodePaymentIntentAuthenticate, and RequiresConfirmation confirms through the backend.
     * Processing gets no further callback. onPaymentUpdate(false) runs after every status branch
     * except RequiresConfirmation, whose confirmation clears the busy state when it finishes.
     */
    private fun launchPaymentForDefaultMethod(paymentMethodId: String) {
        listener.onPaymentUpdate(true)
        LegacyPaymentAPI.createPaymentIntent(paymentMethodId, true,
            stripeParameters.relayPayload, stripeParameters.attemptUrl, { response ->
                when (response.intentStatus) {
                    // doOnPaymentSuccess is reached through an explicit qualifier because this
                    // code runs inside the success lambda passed to LegacyPaymentAPI.
                    StripeIntent.Status.Succeeded.code, StripeIntent.Status.RequiresCapture.code -> {
                        this@StripeController.doOnPaymentSuccess()
                    }

                    StripeIntent.Status.RequiresAction.code -> {
                        // The authentication activity is built from the whole response. Its result
                        // later returns to handleStripeResult with
                        // requestCodePaymentIntentAuthenticate.
                        listener.onPaymentLaunch(
                            StripePaymentIntentAuthenticateActivity.createIntent(
                                KryApplication.appContext,
                                response
                            ), requestCodePaymentIntentAuthenticate
                        )
                    }

                    StripeIntent.Status.RequiresConfirmation.code -> {
                        confirmPaymentIntent(response.paymentIntentId, response.confirmRequiredActionUrl)
                    }

                    StripeIntent.Status.Processing.code -> Unit

                    else -> notifyError("Cannot create payment method")
                }

                if (response.intentStatus != StripeIntent.Status.RequiresConfirmation.code) {
                    listener.onPaymentUpdate(false)
                }
            }, { error ->
                listener.onPaymentUpdate(false)
                notifyError("Cannot create payment method", apiError = error)
            }
        )
    }

    private fun confirmPaymentIntent(paymentIntentId: String, confirmRequiredActionUrl: String) {
        // Sets the busy state again, because this is also reached from
        // handlePaymentAuthenticateResult, where nothing has set it for this step.
        listener.onPaymentUpdate(true)
        LegacyPaymentAPI.confirmPaymentIntent(paymentIntentId, confirmRequiredActionUrl, { response ->
            listener.onPaymentUpdate(false)

            when (response.intentStatus) {
                StripeIntent.Status.Succeeded.code, StripeIntent.Status.RequiresCapture.code -> {
                    doOnPaymentSuccess()
                }

                // A cancelled intent is reported as an error. Any status other than Succeeded,
                // RequiresCapture or Canceled is reported as a confirmation failure.
                StripeIntent.Status.Canceled.code -> {
                    notifyError("Payment canceled")
                }

                else -> {
                    notifyError("Cannot confirm payment intent")
                }
            }
        }, { error ->
            listener.onPaymentUpdate(false)
            notifyError("Cannot create payment method", apiError = error)
        })
    }

    private fun handleIntentResult(intent: Intent, requestCode: Int) {
        // Only the authentication request code is handled. Other codes are ignored without any
        // listener call.
        when (requestCode) {
            requestCodePaymentIntentAuthenticate -> handlePaymentAuthenticateResult(intent)
        }
    }

    private fun handlePaymentAuthenticateResult(intent: Intent) {
        // The variable named clientSecret holds the whole StripeAttemptResult parcelled under
        // "payload". Its paymentIntentId and confirmRequiredActionUrl are needed if confirmation
        // follows.
        val clientSecret = intent.getParcelableExtra<StripeAttemptResult?>("payload")

        clientSecret ?: run {
            notifyError("Payload is null")
            return
        }

        // The request code for Stripe comes from the returned extras, not from the activity's own
        // request code. If extras exist but lack the key, Bundle.getInt yields 0.
        val requestCode = intent.extras?.getInt("requestCode") ?: run {
            notifyError("Payment intent data is null")
            return
        }

        onPaymentResult(requestCode = requestCode,
            intent = intent,
            success = { result ->
                when (result.intent.status) {
                    StripeIntent.Status.RequiresConfirmation -> {
                        confirmPaymentIntent(clientSecret.paymentIntentId, clientSecret.confirmRequiredActionUrl)
                    }

                    StripeIntent.Status.Succeeded -> {
                        doOnPaymentSuccess()
                    }

                    else -> {
                        notifyError("Cannot authenticate payment")
                    }
                }
            },
            error = {
                notifyError("Cannot authenticate payment")
            })
    }

    /**
     * Every error is logged remotely first. A supplied APIError is forwarded unchanged. Otherwise
     * the message comes from errorKey, or from "stripe_card_error" when errorKey is null, and is
     * wrapped in an APIError with code -1 and the localized "error" title.
     */
    private fun notifyError(
        error: String,
        errorKey: String? = null,
        throwable: Throwable? = null,
        apiError: APIError? = null
    ) {
        RemoteLog.w(TAG, error, throwable)
        apiError?.also {
            listener.onError(it)
            return
        }
        val errorMessage = errorKey?.let {
            language.getString(errorKey)
        } ?: language.getString("stripe_card_error")

        listener.onError(APIError(-1, errorMessage, language.getString("error")))
    }

    /**
     * Adapts Stripe's ApiResultCallback to two lambdas, so handlePaymentAuthenticateResult can
     * give its success and error handling inline.
     */
    private fun onPaymentResult(
        requestCode: Int,
        intent: Intent,
        success: (PaymentIntentResult) -> Unit,
        error: (Exception) -> Unit
    ) {
        stripe.onPaymentResult(requestCode,
            intent,
            object : ApiResultCallback<PaymentIntentResult> {
                override fun onSuccess(result: PaymentIntentResult) {
                    success(result)
                }

                override fun onError(e: Exception) {
                    error(e)
                }
            })
    }

    companion object {
        /**
         * Read through requestCodePaymentIntentAuthenticate both when launching the authentication
         * activity and when matching its result.
         */
        private const val REQUEST_CODE_PAYMENT_INTENT_AUTHENTICATE = 6

        /**
         * Tag for every RemoteLog warning written by this class.
         */
        private const val TAG = "StripeController"
    }
}

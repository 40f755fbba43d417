/*
 * Routes payment-related screen actions to a Stripe controller or a relay payment controller, and
 * turns their callbacks into a LiveData stream of PaymentState for the UI. The view model is its
 * own controllers' listener, so each callback arrives here and becomes a state change. Results the
 * UI gets back are forwarded to the Stripe controller: activity results, payment sheet and
 * customer sheet results, and intent creation. Success and Failure are set and then immediately
 * replaced by Idle, so they act as one-shot events.
 */
package se.caldevio.android.kotlin.flex.nodes.payment

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.stripe.android.customersheet.CustomerSheetResult
import com.stripe.android.model.PaymentMethod
import com.stripe.android.paymentsheet.CreateIntentResult
import com.stripe.android.paymentsheet.PaymentSheetResult
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.payment.api.PaymentRepository
import se.caldevio.android.kotlin.payment.controller.RelayPaymentController
import se.caldevio.android.kotlin.payment.controller.StripeController
import se.caldevio.android.kotlin.payment.model.PaymentControllerListener
import se.caldevio.android.kotlin.payment.model.StripeParameters
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.action.ManageStripeAction
import se.caldevio.android.kotlin.screen.model.action.PayWithStripeAction
import se.caldevio.android.kotlin.screen.model.action.RelayPaymentAction
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenViewModel
import se.caldevio.android.kotlin.tracker.SnowplowTracker

class FlexPaymentViewModel(
    val data: FlexFragmentData.Payment,
    paymentRepository: PaymentRepository,
    flexContext: FlexContext,
) : ScreenViewModel(flexContext), PaymentControllerListener {

    //region View State
    private val _state = MutableLiveData<PaymentState>()

    /**
     * Exposes the same backing value read-only by delegating to the _state property reference.
     */
    val state: LiveData<PaymentState> by ::_state
    //endregion

    //region Private internal vars
    private var stripeController: StripeController
    private val relayPaymentController: RelayPaymentController
    //endregion

    init {
        // Idle is set before any controller exists, so observers never see a null state.
        _state.value = PaymentState.Idle
        // Both controllers get this instance as their listener, which is how the callbacks below
        // are reached.
        stripeController = StripeController(this, paymentRepository)
        relayPaymentController = RelayPaymentController(this)
    }

    //region Action Event handling
    override fun handleActionEvent(actionEvent: ActionEvent) {
        // Only these three action types are payment-specific; every other action falls through to
        // ScreenViewModel.
        when(val action = actionEvent.action) {
            is PayWithStripeAction -> {
                trackEvent(actionEvent)
                // The controller is re-initialised with each action's data before launching, so a
                // later action never reuses an earlier action's parameters.
                stripeController
                    .init(action.data)
                    .launchPayment()
            }
            is ManageStripeAction -> {
                trackEvent(actionEvent)
                stripeController
                    .init(action.data)
                    .manageCards()
            }
            is RelayPaymentAction -> {
                trackEvent(actionEvent)
                relayPaymentController.launch(action.data)
            }
            else -> super.handleActionEvent(actionEvent)
        }
    }

    private fun trackEvent(actionEvent: ActionEvent) {
        // Tracking happens only when the action carries a snowplowTracker; a null skips it.
        actionEvent.action.snowplowTracker?.let {
            SnowplowTracker.get().track(it)
        }
    }

    override fun onPaymentUpdate(loading: Boolean) {
        // Loading is always blocking here; loading == false returns straight to Idle rather than
        // to any earlier state.
        _state.value = if (loading) PaymentState.Loading(true) else PaymentState.Idle
    }

    override fun onPaymentSuccess() {
        // setValue delivers synchronously to active observers, so they see Success and then Idle;
        // an observer attaching later sees only Idle.
        _state.value = PaymentState.Success
        _state.value = PaymentState.Idle
    }

    override fun onPaymentLaunch(intent: Intent, requestCode: Int) {
        _state.value = PaymentState.Launch(intent, requestCode)
    }

    override fun onPaymentSheetLaunch(stripeParameters: StripeParameters) {
        _state.value = PaymentState.LaunchPaymentSheet(stripeParameters)
    }

    override fun onPaymentSheetCompleted() {
        _state.value = PaymentState.PaymentSheetCompleted
    }

    /**
     * This callback changes no state; it hands completion back to the Stripe controller.
     */
    override fun onPaymentCompleted() {
        stripeController.onPaymentCompleted()
    }

    override fun onCustomerSheetLaunch(stripeParameters: StripeParameters) {
        _state.value = PaymentState.LaunchCustomerSheet(stripeParameters)
    }

    /**
     * The error is delivered as Failure, then reset to Idle like Success.
     */
    override fun onError(error: APIError) {
        _state.value = PaymentState.Failure(error)
        _state.value = PaymentState.Idle
    }
    //endregion

    override fun onReloadNeeded() = reload()

    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Only the Stripe authentication request code is claimed; any other code returns false so
        // the caller can handle it.
        return if (requestCode == stripeController.requestCodePaymentIntentAuthenticate) {
            // A missing payload is only logged; the result is still passed to the controller.
            if (data == null || !data.hasExtra("payload")) {
                RemoteLog.w(TAG, "Payment authentication result has no payload")
            }
            stripeController.handleStripeResult(resultCode, data, requestCode)
        } else {
            false
        }
    }

    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult) =
        stripeController.onPaymentSheetResult(paymentSheetResult)

    /**
     * Suspends until the Stripe controller returns the intent result for the chosen payment
     * method.
     */
    suspend fun createAndConfirmIntent(paymentMethod: PaymentMethod, shouldSavePaymentMethod: Boolean): CreateIntentResult =
        stripeController.createAndConfirmIntent(paymentMethod, shouldSavePaymentMethod)

    fun onCustomerSheetResult(result: CustomerSheetResult) =
        stripeController.onCustomerSheetResult(result)

    companion object {
        private const val TAG = "FlexPaymentViewModel"
    }
}

/*
 * Runs a payment step of a flex flow by turning the view model's PaymentState stream into UI: a
 * loading indicator, error display, navigation on success, or launching Stripe's payment sheet or
 * customer sheet. Both sheets are built in onCreate with callbacks into the view model, which
 * answers with new states that update() dispatches. Arguments travel as JSON in the bundle written
 * by create() and are parsed lazily into args, which together with flexContext builds the view
 * model. The customerSheetParameters field is shared: launchCustomerSheet sets it and the key
 * provider reads it when the sheet asks for a key.
 */
package se.caldevio.android.kotlin.flex.nodes.payment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.reflect.TypeToken
import com.stripe.android.customersheet.CustomerAdapter
import com.stripe.android.customersheet.CustomerEphemeralKey
import com.stripe.android.customersheet.CustomerEphemeralKeyProvider
import com.stripe.android.customersheet.CustomerSheet
import com.stripe.android.paymentsheet.PaymentSheet

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

import se.caldevio.android.R
import se.caldevio.android.KryApplication
import se.caldevio.android.kotlin.api.model.toVLError
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.flex.FragmentParamsNotInitializedException
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexNode
import se.caldevio.android.kotlin.flex.models.FlexPaymentNode
import se.caldevio.android.kotlin.payment.model.StripeParameters
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment
import se.caldevio.android.kotlin.util.Language

class FlexPaymentFragment : ScreenFragment() {
    private lateinit var paymentSheet: PaymentSheet
    private lateinit var customerSheet: CustomerSheet
    /**
     * Null until launchCustomerSheet runs, so a key request before that gets a failure result.
     */
    private var customerSheetParameters: StripeParameters? = null
    private var paymentSheetCompleted: Boolean = false
    /**
     * Once the payment sheet has reported completion, this stays false, so returning to the screen
     * does not reload over a finished payment; before that it follows the superclass.
     */
    override val reloadOnShow get() = !paymentSheetCompleted && super.reloadOnShow

    /**
     * A missing bundle string gives null and hits the throw, while a stored value of another
     * FlexFragmentData subtype fails the cast instead.
     */
    private val args: FlexFragmentData.Payment by lazy { arguments?.getString("fragment_params")?.let {
        GsonInstance.default.fromJson<FlexFragmentData>(it, object : TypeToken<FlexFragmentData>() {}.type)
    } as FlexFragmentData.Payment? ?: throw FragmentParamsNotInitializedException }
    /**
     * The first use of model forces args to be parsed, so the fragment must carry the arguments
     * that create() writes.
     */
    private val model: FlexPaymentViewModel by viewModel { parametersOf(args, flexContext) }
    override fun instantiateViewModel() = model

    companion object {
        fun create(data: FlexFragmentData.Payment): FlexPaymentFragment {
            val fragment = FlexPaymentFragment()
            fragment.arguments = Bundle().apply {
                // Written with the same base-type TypeToken that args uses to read it back.
                putString(
                    "fragment_params",
                    GsonInstance.default.toJson(data as FlexFragmentData, object : TypeToken<FlexFragmentData>() {}.type)
                )
            }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With createIntentCallback, no intent exists up front; the sheet asks
        // model.createAndConfirmIntent for one when the user confirms, and the outcome goes to
        // onPaymentSheetResult.
        paymentSheet = PaymentSheet.Builder(model::onPaymentSheetResult)
            .createIntentCallback(model::createAndConfirmIntent)
            .build(this)

        // The customer sheet also registers for activity results, so it is created here too. Its
        // key provider reads the parameters set when the sheet is launched.
        val adapter = CustomerAdapter.create(
            context = KryApplication.appContext,
            customerEphemeralKeyProvider = object : CustomerEphemeralKeyProvider {
                override suspend fun provideCustomerEphemeralKey(): CustomerAdapter.Result<CustomerEphemeralKey> {
                    val customerId = customerSheetParameters?.customerId
                    val ephemeralKeySecret = customerSheetParameters?.ephemeralKeySecret
                    // Both values are required; if either is missing, the sheet gets a failure
                    // carrying the localized error text.
                    return if (customerId != null && ephemeralKeySecret != null) {
                        CustomerAdapter.Result.success(
                            CustomerEphemeralKey.create(
                                customerId = customerId,
                                ephemeralKey = ephemeralKeySecret
                            ))
                    } else {
                        CustomerAdapter.Result.failure(Throwable("We couldn't retrieve customerId and/or ephemeralKeySecret"), language.getString("error"))
                    }
                }
            },
            setupIntentClientSecretProvider = null
        )

        customerSheet = CustomerSheet.create(
            fragment = this,
            customerAdapter = adapter,
            callback = model::onCustomerSheetResult
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view: View = super.onCreateView(inflater, container, savedInstanceState)
        // Tied to the view lifecycle so that observation ends with the view; every emitted state
        // goes through update.
        model.state.observe(viewLifecycleOwner) { update(it) }
        return view
    }

    override fun onNewNode(node: FlexNode) {
        super.onNewNode(node)
        // An unwind that lands on a non-payment node is logged and ignored, leaving the model
        // unchanged.
        if (node !is FlexPaymentNode) {
            RemoteLog.e(TAG, "Unwind action targets a node that has a different type")
            return
        }
        with(model.data) {
            // Refreshed on every matching node, so the latest node decides where success
            // navigates.
            completionNavigation = node.completionNavigation
        }
        // Only a changed screen call triggers onChange, so unwinding to the same call does not
        // repeat the request.
        if (node.screenCall != model.data.call) model.onChange(node.screenCall)
    }

    private fun update(state: PaymentState?) {
        when (state) {
            // The state has no value yet, so nothing changes.
            null -> return
            is PaymentState.Idle -> showLoading(false)
            is PaymentState.Loading -> showLoading(true)
            is Loading -> showLoading(true)
            is PaymentState.Success -> onSuccess()
            is PaymentState.Failure -> onFailure(state)
            is PaymentState.Launch -> startActivityForResult(state.intent, state.requestCode)
            is PaymentState.LaunchPaymentSheet -> launchPaymentSheet(state.stripeParameters)
            is PaymentState.PaymentSheetCompleted -> onPaymentSheetCompleted()
            is PaymentState.LaunchCustomerSheet -> launchCustomerSheet(state.stripeParameters)
        }
    }

    private fun launchPaymentSheet(stripeParameters: StripeParameters) {
        // The amount is centesimalValue as a Long in the currency's smallest unit, e.g. 1250 for
        // 12.50. A null list of payment method types becomes an empty list.
        val intentConfiguration = PaymentSheet.IntentConfiguration(
            mode = PaymentSheet.IntentConfiguration.Mode.Payment(
                amount = stripeParameters.centesimalValue.toLong(),
                currency = stripeParameters.currency
            ),
            paymentMethodTypes = stripeParameters.paymentMethodTypes ?: emptyList()
        )
        // Optional settings are applied only when present: the billing country, the button label,
        // and the customer, which needs both its id and ephemeral key secret.
        val configuration = PaymentSheet.Configuration.Builder(getString(R.string.app_name))
            .appearance(getSheetAppearance())
            .apply { stripeParameters.defaultBillingAddressCountry?.let {
                defaultBillingDetails(PaymentSheet.BillingDetails(address = PaymentSheet.Address(country = it)))
            } }
            .apply { stripeParameters.paymentSheetButtonTitle?.let {
                primaryButtonLabel(it)
            } }
            .apply { stripeParameters.customerId?.let { customerId ->
                stripeParameters.ephemeralKeySecret?.let { ephemeralKeySecret ->
                    customer(
                        PaymentSheet.CustomerConfiguration(
                            id = customerId,
                            ephemeralKeySecret = ephemeralKeySecret
                        )
                    )
                }
            } }
            .build()
        // The result returns through model.onPaymentSheetResult, not through this method.
        paymentSheet.presentWithIntentConfiguration(intentConfiguration, configuration)
    }

    private fun onPaymentSheetCompleted() {
        paymentSheetCompleted = true
    }

    private fun launchCustomerSheet(stripeParameters: StripeParameters) {
        // This must be set before present(), because the key provider reads it when the sheet
        // opens.
        customerSheetParameters = stripeParameters

        // Reconfigured on each launch so that the appearance and billing country match the current
        // parameters.
        customerSheet.configure(CustomerSheet.Configuration.builder(getString(R.string.app_name))
            .appearance(getSheetAppearance())
            .apply { stripeParameters.defaultBillingAddressCountry?.let {
            defaultBillingDetails(PaymentSheet.BillingDetails(address = PaymentSheet.Address(country = it)))
        } }
            .build())
        customerSheet.present()
    }

    /**
     * Both sheets share this appearance: brand primary and alert colors, 6dp corners on the sheet
     * and its button, and the custom font files only when appFont.isCustom is set.
     */
    private fun getSheetAppearance(): PaymentSheet.Appearance {
        val colorsLight = PaymentSheet.Colors.defaultLight.copy(
            primary = ColorReference.primary,
            error = ColorReference.alert
        )
        val colorsDark = PaymentSheet.Colors.defaultLight.copy(
            primary = ColorReference.primary,
            error = ColorReference.alert
        )

        val typography = PaymentSheet.Typography.default.let {
            if (appFont.isCustom) it.copy(fontResId = R.font.yousans_regular) else it
        }

        val shapes = PaymentSheet.Shapes.default.copy(cornerRadiusDp = 6f)

        val primaryButton = PaymentSheet.PrimaryButton(
            shape = PaymentSheet.PrimaryButtonShape().copy(cornerRadiusDp = 6f),
            typography = PaymentSheet.PrimaryButtonTypography().let {
                if (appFont.isCustom) it.copy(fontResId = R.font.yousans_bold) else it
            }
        )
        return PaymentSheet.Appearance(
            colorsLight = colorsLight,
            colorsDark = colorsDark,
            shapes = shapes,
            typography = typography,
            primaryButton = primaryButton
        )
    }

    /**
     * Does nothing when there is no completion navigation or no flexViewModel.
     */
    private fun onSuccess() = model.data.completionNavigation?.let { flexViewModel?.handleNavigation(it) }

    private fun onFailure(failure: PaymentState.Failure) {
        // A structured error is shown when the failure converts to one; otherwise the plain title
        // and message are used.
        val error = failure.error.toVLError()
        if (error != null) {
            showError(error)
        } else {
            showError(title = failure.title, message = failure.message)
        }
        // Clears any spinner left by a Loading state, since a failure does not emit Idle here.
        showLoading(false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The view model handles results from intents started by Launch states first; only results
        // it does not claim reach the superclass.
        if (!model.handleOnActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}

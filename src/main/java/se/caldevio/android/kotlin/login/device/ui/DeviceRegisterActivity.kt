/*
 * Runs device registration as a series of fragments: phone input, an SMS two-factor code screen
 * and, for new users, a details form. It can also hand off to recovery or password activities. The
 * activity observes three view model streams. UI state switches the loading indicator and errors,
 * UI actions start a code request or refresh the next button, and navigate actions swap fragments
 * or start activities. When Play Services is available, an SMS Retriever receiver is registered
 * while the activity is resumed and passes a four-digit code from the message to the view model.
 * The toolbar button and next-button state defer to the current fragment when it is a
 * SignupFragment.
 */
package se.caldevio.android.kotlin.login.device.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.caldevio.android.kotlin.accountrecovery.ui.UntrustedPasswordScreenActivity
import se.caldevio.android.kotlin.activity.NavigationActivity
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.ui.UIState
import se.caldevio.android.kotlin.devicerecovery.DeviceRegister
import se.caldevio.android.kotlin.devicerecovery.ui.DeviceRecoveryActivity
import se.caldevio.android.kotlin.login.device.DeviceRegisterViewModel
import se.caldevio.android.kotlin.login.device.ui.fragment.PhoneInputFragment
import se.caldevio.android.kotlin.login.device.ui.fragment.SignupUserDetailsInputFragment
import se.caldevio.android.kotlin.login.device.ui.fragment.SmsTwoFactorFragment

class DeviceRegisterActivity : NavigationActivity() {
	private val viewModel: DeviceRegisterViewModel by viewModel()
	/**
	 * Stays null when Play Services is unavailable. Every receiver step checks for null, so code
	 * requests then go straight to the view model.
	 */
	private var smsBroadcastReceiver: SMSBroadcastReceiver? = null
	override var progressBarImportantForAccessibility: Int = View.IMPORTANT_FOR_ACCESSIBILITY_NO
	override val isUserIdleStateImportant = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		viewModel.uiState.observe(this) { state ->
			when (state) {
				is UIState.Loading -> showLoading(true)
				is UIState.Idle -> showLoading(false)
				is UIState.Error -> {
					showLoading(false)
					// Falls back to the localized "error" title when the state carries none.
					displayError(state.title ?: language.getString("error"), state.message)
				}
			}
		}
		viewModel.uiAction.observe(this) { action ->
			when (action) {
				is DeviceRegisterViewModel.UIAction.RequestTwoFactorCode -> onRequestTwoFactorCode()
				is DeviceRegisterViewModel.UIAction.UserInputFieldChange -> updateNextButton()
			}
		}
		viewModel.navigateAction.observe(this) { action ->
			navigate(action)
		}

		// Phone input is the first screen; later screens come from navigateAction once the form
		// loads.
		this.append(PhoneInputFragment())
		updateNextButton(true, language.getString("next"))
		viewModel.loadDeviceRegisterForm()

		// Any result other than SUCCESS leaves the receiver null.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) ==
			ConnectionResult.SUCCESS
		) {
			smsBroadcastReceiver = SMSBroadcastReceiver()
		}
	}

	override fun onResume() {
		super.onResume()
		// Registration here pairs with unregistration in onPause, so codes are only captured while
		// the activity is in the foreground.
		registerSmsBroadcastReceiver()
		updateNextButton()
	}

	override fun onPause() {
		super.onPause()
		smsBroadcastReceiver?.let {
			unregisterReceiver(it)
		}
	}

	private fun registerSmsBroadcastReceiver() {
		smsBroadcastReceiver?.let {
			val intentFilter = IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION)
			// On API 33 and up the receiver is registered as not exported; older versions use the
			// overload without the flag.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(
					it,
					intentFilter,
					Context.RECEIVER_NOT_EXPORTED,
				)
			} else {
				registerReceiver(it, intentFilter)
			}
		}
	}

	private fun navigate(action: DeviceRegisterViewModel.NavigateAction) {
		when (action) {
			is DeviceRegisterViewModel.NavigateAction.PhoneNumberInput -> {
				this.append(PhoneInputFragment())
				updateNextButton(true, language.getString("next"))
			}
			is DeviceRegisterViewModel.NavigateAction.TwoFactorInput -> {
				// Keeps repeated TwoFactorInput actions from stacking another code screen.
				if (current() !is SmsTwoFactorFragment) {
					this.append(SmsTwoFactorFragment())
				}
			}
			is DeviceRegisterViewModel.NavigateAction.VerificationRequired -> {
				// Carries the entered code, country code and phone number on to the next activity
				// as a DeviceRegister.
				startActivity(
					DeviceRecoveryActivity.intent(
						this,
						ixsafenToken = action.ixsafenToken,
						ixsafenApplicantId = action.ixsafenApplicantId,
						deviceRegister = DeviceRegister(action.twoFactorCode, action.countryCode, action.phoneNumber),
					),
				)
			}
			is DeviceRegisterViewModel.NavigateAction.PasswordRequired -> {
				startActivity(
					UntrustedPasswordScreenActivity.intent(
						this,
						action.screenResource,
						DeviceRegister(action.twoFactorCode, action.countryCode, action.phoneNumber),
					),
				)
			}
			is DeviceRegisterViewModel.NavigateAction.NewUser -> {
				this.append(
					SignupUserDetailsInputFragment.newInstance(
						userDetailsForm = action.userDetailsForm,
					),
				)
				updateNextButton()
			}
		}
	}

	/**
	 * The code request is submitted in every case. With a receiver, it waits until
	 * startSmsRetriever succeeds or fails, so the retriever is listening before the SMS is
	 * requested. A failure only adds a warning log.
	 */
	private fun onRequestTwoFactorCode() {
		if (smsBroadcastReceiver == null) {
			viewModel.submitTwoFactorCodeRequest()
		} else {
			val client = SmsRetriever.getClient(this)
			client
				.startSmsRetriever()
				.addOnSuccessListener { viewModel.submitTwoFactorCodeRequest() }
				.addOnFailureListener {
					RemoteLog.w(
						"DeviceRegisterActivity",
						"Failed to start SMS Retriever",
					)
					viewModel.submitTwoFactorCodeRequest()
				}
		}
	}

	override fun onToolbarButtonClick() {
		(current() as? SignupFragment)?.submit()
	}

	/**
	 * Returns false when the current fragment is not a SignupFragment.
	 */
	override fun canGoNext() = (current() as? SignupFragment)?.ready() ?: false

	inner class SMSBroadcastReceiver : BroadcastReceiver() {
		private val tag = "SMSBroadcastReceiver"

		override fun onReceive(
			context: Context?,
			intent: Intent?,
		) {
			// Ignores null intents and any other action.
			if (intent != null && SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
				val extras = intent.extras
				val status = extras?.get(SmsRetriever.EXTRA_STATUS) as Status
				// Only SUCCESS reads the message extra; timeouts and other codes just log, and no
				// code reaches the view model.
				when (status.statusCode) {
					CommonStatusCodes.SUCCESS -> {
						(extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String).let { message ->
							extractCode(message)?.let(viewModel::onRetrievedTwoFactorCode)
						}
					}
					CommonStatusCodes.TIMEOUT -> RemoteLog.w(tag, "Timed out")
					else -> RemoteLog.w(tag, "Status code: ${status.statusCode}")
				}
			}
		}

		private fun extractCode(message: String): String? {
			// Takes the first run of four digits. "Your code 123456" yields "1234", and "Code 98
			// 7654" yields "7654".
			val results = Regex("(\\d{4})").find(message)
			return if (results != null) {
				results.value
			} else {
				RemoteLog.e(tag, "Could not extract code from message")
				null
			}
		}
	}

	companion object {
		/**
		 * Plain intent with no extras; the form is loaded in onCreate.
		 */
		fun createIntent(context: Context) = Intent(context, DeviceRegisterActivity::class.java)
	}
}

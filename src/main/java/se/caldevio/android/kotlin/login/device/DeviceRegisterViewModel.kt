/*
 * Runs device registration in a fixed order. It loads the user details form, collects the phone
 * number and has the screen request the SMS code, then submits the code. register signs a
 * timestamp with this device's key and posts it. onVerificationResponse turns the server's state
 * into a navigation action. A NEW state shows the loaded form, and submitUserDetails then runs
 * register again with the answers. One-shot screen events go out through SingleLiveEvents, and
 * loading and error states through the base class's _uiState.
 */
package se.caldevio.android.kotlin.login.device

import androidx.lifecycle.LiveData
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.common.ui.BaseViewModel
import se.caldevio.android.kotlin.common.ui.UIState
import se.caldevio.android.kotlin.login.device.api.DeviceRegisterAPI
import se.caldevio.android.kotlin.userdetails.model.UserDetailsForm
import se.caldevio.android.kotlin.util.KeyUtil
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.SingleLiveEvent
import se.caldevio.android.kotlin.util.getDevice

/**
 * Device registration: phone number → SMS code → the server's verdict on this device (new user,
 * existing user, identity check or password).
 */
class DeviceRegisterViewModel(private val api: DeviceRegisterAPI) : BaseViewModel(), KoinComponent {

    /**
     * Events for the screen itself, as opposed to moves to another step.
     */
    sealed class UIAction {
        /**
         * The phone number is submitted: the screen starts listening for the SMS, then calls
         * submitTwoFactorCodeRequest.
         */
        object RequestTwoFactorCode : UIAction()
        /**
         * Sent with no data on every change of the phone number, the code or the user details.
         */
        object UserInputFieldChange : UIAction()
    }

    sealed class NavigateAction {
        object PhoneNumberInput : NavigateAction()
        object TwoFactorInput : NavigateAction()
        /**
         * Carries the ixsafen credentials together with the code and phone number entered so far.
         */
        data class VerificationRequired(
            val ixsafenToken: String,
            val ixsafenApplicantId: String,
            val twoFactorCode: String,
            val countryCode: String,
            val phoneNumber: String,
        ) : NavigateAction()
        /**
         * screenResource comes from the server's answer, and the rest is what was entered here.
         */
        data class PasswordRequired(
            val screenResource: String,
            val twoFactorCode: String,
            val countryCode: String,
            val phoneNumber: String,
        ) : NavigateAction()
        data class NewUser(val userDetailsForm: UserDetailsForm) : NavigateAction()
    }

    /**
     * Injected lazily through Koin, so it is resolved on first use.
     */
    private val language: Language by inject()

    private val _uiAction = SingleLiveEvent<UIAction>()
    val uiAction: LiveData<UIAction> = _uiAction

    private val _navigateAction = SingleLiveEvent<NavigateAction>()
    val navigateAction: LiveData<NavigateAction> = _navigateAction

    /**
     * These start empty and change only through this class's handlers; register sends whatever
     * they hold at that moment.
     */
    var countryCode: String = ""
        private set
    var phoneNumber: String = ""
        private set
    var twoFactorCode: String = ""
        private set
    /**
     * Null until getForm succeeds, and a NEW answer needs it.
     */
    private var userDetailsForm: UserDetailsForm? = null

    /**
     * The user details form that a new user fills in after the code.
     */
    fun loadDeviceRegisterForm() {
        _uiState.value = UIState.Loading
        api.getForm({
            // The Gson answer is turned into org.json by its text before UserDetailsForm parses
            // it.
            userDetailsForm = UserDetailsForm.from(JSONObject(it.toString()))
            _uiState.value = UIState.Idle
        }, ::onError)
    }

    fun onPhoneNumberChanged(countryCode: String, phoneNumber: String) {
        this.countryCode = countryCode
        this.phoneNumber = phoneNumber
        _uiAction.value = UIAction.UserInputFieldChange
    }

    /**
     * Back from the code to the phone number, e.g. to correct it.
     */
    fun editPhoneNumber() {
        _navigateAction.value = NavigateAction.PhoneNumberInput
    }

    fun submitPhoneNumber() {
        _uiAction.value = UIAction.RequestTwoFactorCode
    }

    fun submitTwoFactorCodeRequest() {
        _uiState.value = UIState.Loading
        // Uses the stored country code and phone number; on success the screen moves on to the
        // code input.
        api.requestTwoFactorCode(countryCode, phoneNumber, {
            _uiState.value = UIState.Idle
            _navigateAction.value = NavigateAction.TwoFactorInput
        }, ::onError)
    }

    fun onTwoFactorCodeChanged(code: String) {
        twoFactorCode = code
        _uiAction.value = UIAction.UserInputFieldChange
    }

    /**
     * A code read from the SMS is filled in and submitted at once.
     */
    fun onRetrievedTwoFactorCode(code: String) {
        // The code is stored before submitting, because register reads twoFactorCode.
        twoFactorCode = code
        _uiAction.value = UIAction.UserInputFieldChange
        submitTwoFactorCode()
    }

    /**
     * Registers this device's public key for the phone number; the signed text is
     * `"<millis>:<phone>"`, as in device recovery.
     */
    fun submitTwoFactorCode() = register(null)

    fun onUserDetailsChanged() {
        _uiAction.value = UIAction.UserInputFieldChange
    }

    /**
     * A new user's answers: the registration is sent again, with them under `user_details`.
     */
    fun submitUserDetails(form: UserDetailsForm) = register(form)

    private fun register(userDetails: UserDetailsForm?) {
        // A key killed since the app started (kill_device) is made anew
        KeyUtil.initKeys()
        // For example, a timestamp of 1000 and the phone number 701234567 give the signed text
        // "1000:701234567".
        val keyUtil = KeyUtil()
        val timestamp = System.currentTimeMillis()
        val signature = keyUtil.sign("$timestamp:$phoneNumber")
        val publicKey = keyUtil.base64PublicKey()
        // If either the signature or the public key is missing, an error is shown and no request
        // is sent.
        if (signature == null || publicKey == null) {
            _uiState.value = UIState.Error(language.getString("login_failed_info"), language.getString("error"))
            return
        }
        val properties = JsonObject().apply {
            addProperty("country_code", countryCode)
            addProperty("phone_number", phoneNumber)
            addProperty("code", twoFactorCode)
            addProperty("public_key", publicKey)
            // The same timestamp that was signed is sent, so the server can rebuild the signed
            // text.
            addProperty("timestamp", timestamp)
            addProperty("signature", signature)
            // The form's org.json text is parsed again into a Gson element, so it nests as an
            // object and not as a string.
            userDetails?.let { add("user_details", JsonParser.parseString(it.asJson().toString())) }
        }
        _uiState.value = UIState.Loading
        api.register(properties, { onVerificationResponse(JSONObject(it.toString())) }, ::onError)
    }

    private fun onVerificationResponse(json: JSONObject) {
        val response = VerificationResponse.from(json)
        // An answer VerificationResponse cannot read shows the generic login error.
        if (response == null) {
            _uiState.value = UIState.Error(language.getString("login_failed_info"), language.getString("error"))
            return
        }
        // Idle is set first; the NEW branch overwrites it with an error when no form was loaded.
        _uiState.value = UIState.Idle
        when (response.state) {
            VerificationResponse.VerificationState.NEW -> {
                val form = userDetailsForm
                if (form == null) {
                    _uiState.value = UIState.Error(language.getString("login_failed_info"), language.getString("error"))
                } else {
                    _navigateAction.value = NavigateAction.NewUser(form)
                }
            }
            VerificationResponse.VerificationState.EXISTING -> {
                // The device id is stored before the login, so later device logins use it.
                // sessionId!! throws if the answer has none.
                getDevice().id = response.deviceId
                AppManager.get().onDeviceLoginSuccess(response.sessionId!!)
                // Only the device login screen listens for that success: the start goes on to the main screen
                AppManager.get().relaunch()
            }
            VerificationResponse.VerificationState.VERIFICATION_REQUIRED -> {
                getDevice().id = response.deviceId
                // Throws if the server sends this state without credentials.
                val credentials = response.ixsafenCredentials!!
                _navigateAction.value = NavigateAction.VerificationRequired(
                    ixsafenToken = credentials.sdkToken,
                    ixsafenApplicantId = credentials.applicantId,
                    twoFactorCode = twoFactorCode,
                    countryCode = countryCode,
                    phoneNumber = phoneNumber,
                )
            }
            VerificationResponse.VerificationState.PASSWORD_REQUIRED -> {
                _navigateAction.value = NavigateAction.PasswordRequired(
                    screenResource = response.screenResource!!,
                    twoFactorCode = twoFactorCode,
                    countryCode = countryCode,
                    phoneNumber = phoneNumber,
                )
            }
        }
    }

    private fun onError(error: APIError) {
        // Every API failure shows the server's message and title.
        _uiState.value = UIState.Error(error.message, error.title)
    }
}

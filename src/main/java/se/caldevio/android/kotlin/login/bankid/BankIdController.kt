/*
 * Runs BankID sign-in for the app. It checks whether any activity can open a bankid: link, asks
 * LoginAPI for login details, and then either hands a launch Uri to the listener or, in the
 * external flow, shows decoded QR codes in the view model while polling the login status. A
 * separate personal-number path runs a password dialog, a password check, an SMS-code dialog and
 * an SMS check, each starting only after the one before succeeds. All outcomes go through the
 * nullable Listener, so nothing is reported when it is null, and Session.instance receives the
 * session values.
 */
package se.caldevio.android.kotlin.login.bankid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.activity.ComponentActivity
import java.util.Base64
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.KryApplication
import se.caldevio.android.kotlin.api.model.APIError
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.event.State
import se.caldevio.android.kotlin.event.State.BANKID_NOT_INSTALLED
import se.caldevio.android.kotlin.event.State.ERROR
import se.caldevio.android.kotlin.event.State.LOADING
import se.caldevio.android.kotlin.login.Session
import se.caldevio.android.kotlin.login.api.LoginAPI
import se.caldevio.android.kotlin.login.bankid.model.ExternalLoginData
import se.caldevio.android.kotlin.login.bankid.model.LoginData
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.LoginUtil
import se.caldevio.android.kotlin.util.nullOrEmpty

/**
 * Controller for BankID login
 */
class BankIdController(private val context: Context, private val listener: Listener?) {

    /**
     * The companion holds the static helpers; its Koin dependencies are injected lazily on first
     * use, so the Koin graph must be started before isBankIDInstalled or any instance method reads
     * them.
     */
    companion object : KoinComponent {
        const val REQUEST_CODE_BANKID = 100
        private val appConfigManager: AppConfigManager by inject()
        private val language: Language by inject()

        /**
         * The request code of 100 lets the calling activity recognise the result in
         * onActivityResult; the plain ACTION_VIEW intent goes to whichever app handles the given
         * Uri.
         */
        fun startBankId(activity: Activity, data: Uri) {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = data
            activity.startActivityForResult(intent, REQUEST_CODE_BANKID)
        }

        fun isBankIDInstalled(): Boolean {
            val bankIdIntent = Intent(Intent.ACTION_VIEW)
            bankIdIntent.data = Uri.parse("bankid:///")

            return (!appConfigManager.simulateBankIdNotInstalled())
                    && (bankIdIntent.resolveActivity(KryApplication.appContext.packageManager) != null)
        }
    }

    /**
     * The listener interface is used to provide the caller with events that occur
     * during the BankID login process.
     */
    interface Listener {

        /**
         * Called when the BankID status changes.
         *
         * In combination with the state, extra title/message parameters might be provided.
         *
         * @param state   The state to notify
         * @param title   An optional title describing the state in more detail
         * @param message An optional message describing the state in more detail
         */
        fun bankIdUpdated(state: State, title: String? = null, message: String? = null)

        /**
         * Called when a bank id was successfully registered and can be started.
         *
         * @param data The url data containing the bank id for processing
         */
        fun shouldLaunchBankId(data: Uri)

        /**
         * Called when an external login was successful.
         */
        fun externalBankIdReady()

        /**
         * Called when an error occurs
         *
         * @param error when something happen while performing different operation
         */
        fun bankIdError(error: APIError)

        /**
         * Called when user cancel authentication
         *
         */
        fun didCancelBankId()
    }

    /**
     * Injected lazily per instance, so it is resolved the first time a password dialog is needed.
     */
    private val loginUtil by inject<LoginUtil>()

    /**
     * Start the login process with BankID.
     */
    fun login() {
        // The install check comes before the network call, so no login details are requested when
        // BankID could not be opened anyway.
        if (isBankIDInstalled()) {
            listener?.bankIdUpdated(LOADING, message = language.getString("opening_bankid"))
            LoginAPI.getGrandIdLoginDetails({ data ->
                bankIDLogin(data)
            }, {
                // The failure callback reports only ERROR, and the APIError is dropped;
                // loginExternal passes it on through bankIdError instead.
                listener?.bankIdUpdated(ERROR)
            })
        } else {
            listener?.bankIdUpdated(BANKID_NOT_INSTALLED)
        }
    }

    /**
     * Start external login process if BankId could not be used.
     */
    fun loginExternal(viewModel: BankIdViewModel) {
        LoginAPI.getGrandIdLoginDetails({
            // A QR code, when present, is Base64-decoded and shown before the session check; a
            // missing bankIdSession then reports ERROR even though a QR may already be visible.
            it.qrCode?.let { qrCode ->
                viewModel.newQrCode(decodeQrCode(qrCode))
            }
            it.bankIdSession?.let { bankIdSession ->
                pollExternalGrandIDStatus(bankIdSession, viewModel)
            } ?: listener?.bankIdUpdated(ERROR)
        }, {
            listener?.bankIdError(it)
        }, viewModel)
    }

    /**
     * The first status request fires at once through handler.run(), and each pending reply
     * reschedules the same Runnable on the main looper. For example, with a 2000 ms delay, a reply
     * that arrives before 30000 ms after the start schedules another request, and a reply at 30001
     * ms reports the timeout. A failed request calls bankIdError and stops the loop, because
     * nothing reschedules it.
     */
    private fun pollExternalGrandIDStatus(bankIdSession: String, viewModel: BankIdViewModel) {
        val timeout = System.currentTimeMillis() + 30_000
        val handler = object : Runnable {
            override fun run() {
                LoginAPI.getExternalGrandIdLoginStatus(bankIdSession,
                        { onSuccess(it) },
                        { listener?.bankIdError(it) })
            }

            private fun onSuccess(loginData: ExternalLoginData) {
                // Once the view model is cleared, replies are ignored and no new request is
                // scheduled, which ends the polling.
                if (viewModel.isCleared()) {
                    return
                }
                if (loginData.isLoggedIn) {
                    // A logged-in reply without a sessionId reports ERROR and stops polling.
                    loginData.sessionId?.let { sessionId ->
                        Session.instance.set(sessionId)
                        listener?.externalBankIdReady()
                    } ?: listener?.bankIdUpdated(ERROR)
                } else {
                    loginData.qrCode?.let { viewModel.newQrCode(decodeQrCode(it)) }
                    // Keep polling until the timeout is reached
                    if (System.currentTimeMillis() < timeout) {
                        Handler(Looper.getMainLooper()).postDelayed(this, appConfigManager.getExternalBankIdPollDelay())
                    } else {
                        listener?.bankIdUpdated(ERROR, language.getString("timeout_title"), language.getString("timeout_msg"))
                    }
                }
            }
        }
        handler.run()
    }

    /**
     * java.util.Base64's basic decoder throws IllegalArgumentException on input that is not valid
     * Base64; the decoded bytes are read as UTF-8.
     */
    private fun decodeQrCode(qrCode: String): String {
        return Base64.getDecoder().decode(qrCode).toString(Charsets.UTF_8)
    }

    /**
     * Called after the user inputted a personal number
     *
     * @param personalNumber the personal number entered
     */
    fun handlePersonalNumber(personalNumber: String?, activity: ComponentActivity) {
        // Any input that nullOrEmpty rejects is treated as a user cancel rather than an error.
        if (!personalNumber.nullOrEmpty()) {
            listener?.bankIdUpdated(LOADING, title = language.getString("start_bankid_info"))
            startPasswordAuthentication(activity, personalNumber!!)
        } else {
            listener?.didCancelBankId()
        }
    }

    private fun startPasswordAuthentication(activity: ComponentActivity, personalNumber: String) {
        // The dialog returns null when it is dismissed, and that ends the flow as a cancel.
        loginUtil.showInputPasswordDialog(activity, language.getString("password"), language.getString("enter_password_message"), true) { password ->
            if (password == null) {
                listener?.didCancelBankId()
            } else {
                validatePassword(activity, personalNumber, password)
            }
        }
    }

    private fun validatePassword(activity: ComponentActivity, personalNumber: String, password: String) {
        // The SMS code is asked for only after the password is accepted; dismissing the SMS dialog
        // goes to handleError(null) and shows the generic message instead of cancelling.
        LoginAPI.validatePassword(personalNumber, password, onSuccess = {
            // Password was ok, now verify code
            loginUtil.showInputPasswordDialog(activity, language.getString("enter_sms_code_title"), language.getString("enter_sms_code_message"), false) { smsCode ->
                if (smsCode != null) {
                    validateSMSCode(personalNumber, password, smsCode)
                } else {
                    handleError(null)
                }
            }
        }, onFailure = {
            handleError(it.message)
        })
    }

    private fun validateSMSCode(personalNumber: String, password: String, smsCode: String) {
        // Success is reported through externalBankIdReady, the same callback as the QR flow, and
        // this path does not set any session value.
        LoginAPI.validateSMSCode(personalNumber, password, smsCode, onSuccess = {
            listener?.externalBankIdReady()
        }, onFailure = {
            handleError(it.message)
        })
    }

    private fun handleError(error: String?) {
        // The error is read as JSON with a string "error" field; null input, bad JSON, a missing
        // field or a non-string value all give the generic text. For example, {"error":"Too many
        // failed attempts"} shows that exact text.
        val errorMessage = try {
            JSONObject(error ?: "").get("error") as String
        } catch (ex: Exception) {
            null
        } ?: "Server error, please try again"
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
        // Only this exact server text ends the flow through didCancelBankId; every other error
        // leaves the user on the current step.
        if (errorMessage == "Too many failed attempts") {
            listener?.didCancelBankId()
        }
    }

    private fun bankIDLogin(loginData: LoginData) {
        try {
            // The suffix is appended to startUrl before parsing, and the surrounding try turns any
            // exception here into ERROR.
            val uri = Uri.parse(loginData.startUrl + "&redirect=null")

            // The BankID session is stored on Session before the listener is asked to launch; a
            // missing session id reports ERROR and nothing is launched.
            loginData.bankIdSession?.let { id ->
                Session.instance.grandIdSession = id
                listener?.shouldLaunchBankId(uri)
            } ?: listener?.bankIdUpdated(ERROR)
        } catch (e: Exception) {
            listener?.bankIdUpdated(ERROR)
        }
    }
}

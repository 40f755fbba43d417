/*
 * Runs the device-key login and reacts to its outcome, which arrives through three AppManager
 * subjects. Success relaunches the start sequence. An error offers a retry. A death event
 * relaunches so the device can register again. login() either calls AppManager.loginDevice
 * directly or, when the config asks for it, first shows a BiometricPrompt whose outcome comes back
 * through the BiometricPromptHandler.Listener methods. awaitingUser records whether a prompt or
 * dialog is waiting on the user, and is saved so that a recreated activity starts the login again.
 */
package se.caldevio.android.kotlin.login.device.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK
import androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.login.device.BiometricPromptHandler

/**
 * Logs in with this device's key. When the app config asks for device authentication, the user
 * first confirms with a biometric or the device credential.
 */
class DeviceLoginActivity : BaseActivity(), BiometricPromptHandler.Listener {

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, DeviceLoginActivity::class.java)

        /**
         * The saved-state key for awaitingUser.
         */
        private const val KEY_AWAITING_USER = "awaitingUser"
    }

    override val isUserIdleStateImportant = false

    private val disposables = CompositeDisposable()
    private var promptHandler: BiometricPromptHandler? = null
    /**
     * True while a prompt or dialog waits on the user; neither survives recreation, so this
     * decides whether onCreate logs in again.
     */
    private var awaitingUser = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_login)
        // Shown until an event arrives, since the login runs in the background.
        findViewById<TextView>(R.id.deviceLoginText).text = language.getString("loading")

        AppManager.get().loginDeviceSuccessEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The session is stored: the start sequence now goes on to the main screen.
                AppManager.get().relaunch()
                finish()
            }
            .let { disposables.add(it) }
        // Retry runs login() again, which may show the prompt again.
        AppManager.get().loginDeviceErrorEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { showDialog(it.title, it.message, it.button) { login() } }
            .let { disposables.add(it) }
        AppManager.get().loginDeviceDeathEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The device key is gone, so the start sequence must run again to register anew.
                showDialog(it.title, it.message, it.button) {
                    AppManager.get().relaunch()
                    finish()
                }
            }
            .let { disposables.add(it) }

        // When recreated with awaitingUser false, no new login starts; only events emitted after
        // these new subscriptions reach this screen.
        if (savedInstanceState == null || savedInstanceState.getBoolean(KEY_AWAITING_USER)) {
            login()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_AWAITING_USER, awaitingUser)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
        // Destroys the handler of any prompt still pending.
        promptHandler?.destroy()
    }

    private fun login() {
        // Cleared first, so that only the prompt path below sets it again.
        awaitingUser = false
        if (appConfigManager.isDeviceAuthenticationRequiredForLogin) {
            authenticate()
        } else {
            AppManager.get().loginDevice()
        }
    }

    private fun authenticate() {
        // Any earlier handler is destroyed, so only one handler is active.
        promptHandler?.destroy()
        val handler = BiometricPromptHandler(this)
        promptHandler = handler
        // Set before the prompt shows, so a recreation while it is open logs in again.
        awaitingUser = true
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(language.getString("device_login.authenticate_title"))
            .setAllowedAuthenticators(BIOMETRIC_WEAK or DEVICE_CREDENTIAL)
            .build()
        // Callbacks arrive on the main thread through the handler.
        BiometricPrompt(this, ContextCompat.getMainExecutor(this), handler).authenticate(promptInfo)
    }

    override fun onSuccess() {
        // The login itself starts only after the user is confirmed.
        awaitingUser = false
        AppManager.get().loginDevice()
    }

    override fun onCancel() {
        // Cancelling the prompt leaves without logging in.
        finish()
    }

    override fun onError(errString: CharSequence?) {
        // Retry shows the prompt again without checking the config again.
        showDialog(
            language.getString("error"),
            errString?.toString() ?: language.getString("login_failed_info"),
            language.getString("try_again")
        ) { authenticate() }
    }

    private fun showDialog(title: String, message: String, button: String, onButton: () -> Unit) {
        // The dialog cannot be dismissed, so only its two buttons end it: one runs onButton, the
        // other finishes.
        awaitingUser = true
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(button) { _, _ -> onButton() }
            .setNegativeButton(language.getString("cancel")) { _, _ -> finish() }
            .show()
    }
}

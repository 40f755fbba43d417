/*
 * Keeps the splash screen up while the shared AppManager works out how the app should start, then
 * sends the user to device recovery or login, or shows a dialog for errors and unsupported setups.
 * Subscriptions to AppManager's launch and unsupported-event streams are made in onResume and
 * disposed in onPause, and are observed on the main thread. keepSplash is the one piece of state
 * shared by the handlers: only the error, invalid-version and rooted-device paths set it to false
 * so their dialog becomes visible. In onResume the subscriptions are made before checkReady is
 * called.
 */
package se.caldevio.android.kotlin.launch

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer

import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.devicerecovery.model.DeviceRecoveryWaitingState
import se.caldevio.android.kotlin.devicerecovery.ui.DeviceRecoveryActivity
import se.caldevio.android.kotlin.dialog.DialogHelper
import se.caldevio.android.kotlin.event.State
import se.caldevio.android.kotlin.launch.event.LaunchEvent
import se.caldevio.android.kotlin.launch.event.UnsupportedEvent
import se.caldevio.android.kotlin.launch.model.StartupData
import se.caldevio.android.kotlin.login.LoginActivity
import se.caldevio.android.kotlin.login.model.LoginViewContent
import se.caldevio.android.kotlin.util.URLScheme

class LauncherActivity : AppCompatActivity() {
    private var launchEventDisposable: Disposable? = null
    private var unsupportedEventDisposable: Disposable? = null
    private var keepSplash = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must be called before super.onCreate
        val splashScreen = installSplashScreen()
        super.onCreate(savedInstanceState)

        // A launch that only exists to open a URL outside the app ends here: finishAndRemoveTask
        // also drops the task from recents, and the early return skips the splash condition and
        // the saving of a notification URL.
        if (shouldAbortAppLaunch()) {
            finishAndRemoveTask()
            return
        }

        // The splash is polled through this lambda, so changing keepSplash later is enough to
        // dismiss it.
        splashScreen.setKeepOnScreenCondition { keepSplash }
        // A url_scheme extra from the launching intent is stored for later handling; without the
        // extra nothing is saved.
        handleNotificationUrl()
    }

    override fun onResume() {
        super.onResume()
        // Subscribing first means the handlers are already attached when checkReady runs.
        subscribeToAppManagerEvents()
        AppManager.get().checkReady()
    }

    override fun onPause() {
        super.onPause()
        // Both streams are dropped while paused, so no dialog or navigation is started from a
        // background activity; onResume subscribes again.
        launchEventDisposable?.dispose()
        unsupportedEventDisposable?.dispose()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppManager.get().clear()
    }

    private fun onReady(startupData: StartupData? = null) {
        // A pending device recovery opens in place of login; any other status goes on to login.
        startupData?.deviceRecoveryState?.let { deviceRecoveryState ->
            if (deviceRecoveryState.status == DeviceRecoveryWaitingState.Status.PENDING) {
                val intent = DeviceRecoveryActivity.intent(this@LauncherActivity, deviceRecoveryState)
                // Clearing the task removes this launcher from the back stack, so Back from the
                // next screen does not return to the splash.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
                startActivity(intent)
                return
            }
        }

        startLogin(
            startupData,
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
        )
    }

    private fun startLogin(startupData: StartupData?, flags: Int) {
        startupData?.loginViewContent?.let { loginViewContent ->
            startNewLogin(loginViewContent, flags, startupData)
        }
    }

    private fun startNewLogin(loginViewContent: LoginViewContent, flags: Int, startupData: StartupData?) {
        // Only the Contextual variant starts an activity; any other content starts nothing.
        when (loginViewContent) {
            is LoginViewContent.Contextual -> {
                val contextualLoginIntent = getContextualLoginIntent(loginViewContent, startupData)
                contextualLoginIntent.flags = flags
                startActivity(contextualLoginIntent)
            }
        }
    }

    private fun getContextualLoginIntent(loginViewContent: LoginViewContent.Contextual, startupData: StartupData?): Intent {
        val args = LoginActivity.Args(
            autoLogin = intent.getBooleanExtra("attempt_auto_login", false),
            loginContent = loginViewContent,
            startupMessage = startupData?.startupMessage,
            secondaryButtonScreenUrl = startupData?.secondaryButtonScreenUrl,
            topRightRemoteImage = startupData?.topRightRemoteImage
        )
        val loginIntent = Intent(this, LoginActivity::class.java)
        // The arguments travel as one JSON string under VIEW_PARAMS, so LoginActivity must read
        // that key with a matching Gson model.
        loginIntent.putExtra("VIEW_PARAMS", GsonInstance.default.toJson(args))
        return loginIntent
    }

    private fun onError() {
        keepSplash = false
        DialogHelper().showNoConnection(this)
    }

    private fun handleNotificationUrl() {
        intent.getStringExtra("url_scheme")?.let { pendingScheme ->
            URLScheme.get().savePendingScheme(pendingScheme)
        }
    }

    private fun shouldAbortAppLaunch(): Boolean = isIntentFromBrazePushToOpenUrlInExternalBrowser()

    private fun isIntentFromBrazePushToOpenUrlInExternalBrowser(): Boolean {
        val hasActionBarAppboyUseWebview = intent.hasExtra("ab_use_webview")
        val actionBarAppboyUseWebview = intent.getBooleanExtra("ab_use_webview", false)
        // True only when the extra is present and false: an absent extra gives false, and so does
        // an extra set to true.
        return hasActionBarAppboyUseWebview && !actionBarAppboyUseWebview
    }

    private fun onLaunchEvent(event: LaunchEvent) {
        when (event.state) {
            State.READY -> onReady(event.startupData)
            State.ERROR -> onError()
            // These states change nothing here, so the splash stays up until READY or ERROR
            // arrives.
            State.IDLE, State.LOADING, State.BANKID_NOT_INSTALLED -> {}
        }
    }

    private fun onInvalidVersion(event: UnsupportedEvent.InvalidVersion) {
        keepSplash = false
        DialogHelper().displayOldVersionAlert(this, event.error)
        // The manager is cleared after the alert is shown.
        AppManager.get().clear()
    }

    private fun subscribeToAppManagerEvents() {
        launchEventDisposable = AppManager.get().launchEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { event ->
                onLaunchEvent(event)
            }, Consumer { })

        unsupportedEventDisposable = AppManager.get().unsupportedEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { event ->
                when (event) {
                    is UnsupportedEvent.InvalidVersion -> onInvalidVersion(event)
                    UnsupportedEvent.RootedDevice -> onRootedDevice()
                }
            }, Consumer { })
    }

    private fun onRootedDevice() {
        RemoteLog.i("LauncherActivity", "The phone is Jailbroken!")
        keepSplash = false
        DialogHelper().displayRootedDeviceAlert(this)
        // As with the invalid-version path, the splash is released first so the alert is visible,
        // then the manager is cleared.
        AppManager.get().clear()
    }
}

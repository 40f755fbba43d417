/*
 * Base screen that every activity here can extend: it runs device security checks in onCreate and
 * hands each launch or new intent to a shared NewIntentViewModel. It shows or dismisses an
 * auto-logout dialog from IdleTimer between onResume and onPause, and restarts the timer on touch.
 * It also passes permission results on to PermissionsManager and carries JSON view parameters
 * under the "VIEW_PARAMS" extra. The companion's intent builder writes that extra, and parseArgs
 * or parseOptArgs read it back with the same Gson instance.
 */
package se.caldevio.android.kotlin.common.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.system.exitProcess
import org.koin.android.ext.android.inject
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.dialog.AutoLogoutDialogFragment
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.res.drawable.DynamicDrawable
import se.caldevio.android.kotlin.idletimer.IdleTimer
import se.caldevio.android.kotlin.screen.NewIntentViewModel
import se.caldevio.android.kotlin.security.DebuggerDetection
import se.caldevio.android.kotlin.security.EmulatorDetection
import se.caldevio.android.kotlin.security.MonkeyDetection
import se.caldevio.android.kotlin.security.TaintdroidDetection
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.LoginUtil
import se.caldevio.android.kotlin.util.PermissionsManager

@Suppress("KDocMissingDocumentation")
open class BaseActivity : AppCompatActivity(), AutoLogoutDialogFragment.Listener {
    protected val appFont: AppFont by inject()
    protected val dynamicDrawable: DynamicDrawable by inject()
    protected val language: Language by inject()
    protected val appConfigManager: AppConfigManager by inject()
    /**
     * Cleared, not disposed, in onPause, so subclasses can add new subscriptions again after the
     * next onResume.
     */
    protected val compositeDisposable = CompositeDisposable()
    protected val idleTimer: IdleTimer by inject()

    private val permissionHandler: PermissionsManager.ResultHandler by inject()
    protected val loginUtil: LoginUtil by inject()

    /**
     * Subclasses set this to false to skip idle observation, timer restarts on touch and the
     * auto-logout dialog.
     */
    open val isUserIdleStateImportant = true

    /**
     * Kept so a later NotIdle status or onPause can dismiss the dialog that the Idle status
     * opened.
     */
    private var autoLogoutDialog: AutoLogoutDialogFragment? = null

    private lateinit var newIntentViewModel: NewIntentViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before any UI setup, so a failed check ends the process before the screen is built.
        runSecurityChecks()

        window.statusBarColor = ColorReference.statusBar

        // Scoped to this activity, so the same view model also receives later intents through
        // onNewIntent.
        newIntentViewModel = ViewModelProvider(this).get(NewIntentViewModel::class.java)
        newIntentViewModel.delegateIntent(intent)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Security measure against overlays: touch events are discarded while another application is on top
        // of the screen.
        window.decorView.rootView.filterTouchesWhenObscured = true
    }

    override fun onResume() {
        super.onResume()
        observeUserIdleState()
    }

    override fun onPause() {
        super.onPause()
        // Drops subscriptions made while resumed; the security-check subscription is not in this
        // container and is unaffected.
        compositeDisposable.clear()
        stopObservingUserIdleState()
    }

    /**
     * Overrides must call super, or the view model never receives the new intent.
     */
    @CallSuper
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        newIntentViewModel.delegateIntent(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards only the request code and grant results; the permission names are not passed
        // on.
        permissionHandler.handle(requestCode, grantResults)
    }

    override fun onCountdownDone() {
        // Reached when the dialog's countdown runs out without user input.
        loginUtil.logout(false)
    }

    override fun onDismiss() {
        // Restarts the timer even when isUserIdleStateImportant is false, since this path skips
        // that check.
        idleTimer.restartTimer()
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        restartIdleTimer()
    }

    protected fun hideSystemBars() {
        // Returns without change when the decor view has no insets controller.
        val windowInsetsController =
            ViewCompat.getWindowInsetsController(window.decorView) ?: return
        // Hidden bars come back briefly on a swipe from the edge and then hide again.
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    protected fun showSystemBars() {
        val windowInsetsController =
            ViewCompat.getWindowInsetsController(window.decorView) ?: return
        windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
    }

    @Suppress("NOTHING_TO_INLINE")
    @Throws(ArgsNotFoundException::class)
    protected inline fun <reified T> parseArgs(): T {
        // Throws ArgsNotFoundException when the extra is missing or Gson returns null, for example
        // for the JSON text "null".
        intent.extras?.getString("VIEW_PARAMS", null)?.let {
            GsonInstance.default.fromJson<T>(it, T::class.java)?.let {
                return it
            }
        }
        throw ArgsNotFoundException
    }

    @Suppress("NOTHING_TO_INLINE")
    protected inline fun <reified T> parseOptArgs(): T? {
        // Unlike parseArgs, a missing extra gives null instead of an exception; Gson can also
        // return null here.
        intent.getStringExtra("VIEW_PARAMS")?.let {
            return GsonInstance.default.fromJson(it, T::class.java)
        }
        return null
    }

    object ArgsNotFoundException : Exception()

    companion object {
        private const val TAG = "BaseActivity"

        /**
         * T picks the activity class, and viewParams is serialised under the key that parseArgs
         * and parseOptArgs read, so both sides must agree on the type.
         */
        inline fun <reified T : BaseActivity, U> intent(
            context: Context,
            viewParams: U
        ): Intent =
            Intent(context, T::class.java).also {
                it.putExtra("VIEW_PARAMS", GsonInstance.default.toJson(viewParams))
            }
    }

    private fun runSecurityChecks() {
        // The four check functions run at once while these Single.just arguments are built, on the
        // thread that calls onCreate; only the zip function runs on the computation scheduler.
        Single.zip(
            Single.just(isTaintTrackingDetected()),
            Single.just(isMonkeyDetected()),
            Single.just(isDebugged()),
            Single.just(isQEmuEnvDetected())
        ) { isTaintTrackingDetected: Boolean, isMonkeyDetected: Boolean, isDebugged: Boolean, isQEmuEnvDetected: Boolean ->
            if (isTaintTrackingDetected || isMonkeyDetected || isDebugged || isQEmuEnvDetected) {
                // A single positive check is enough to close the app, and the message records all
                // four flags.
                val msg =
                    "Closing app due to not being safe to run: isTaintTrackingDetected=$isTaintTrackingDetected isMonkeyDetected=$isMonkeyDetected isDebugged=$isDebugged isQEmuEnvDetected=$isQEmuEnvDetected"
                RemoteLog.w(TAG, msg)
                finish()
                exitProcess(-1)
            }
        }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    private fun isTaintTrackingDetected(): Boolean {
        Log.d(TAG, "Checking for Taint tracking...")
        val isDetected = TaintdroidDetection.hasAppAnalysisPackage(applicationContext)
            || TaintdroidDetection.hasTaintClass()
            || TaintdroidDetection.hasTaintMemberVariables()
        val detectedText = if (isDetected) "was detected" else "was not detected"
        Log.d(TAG, "Taint tracking $detectedText")
        return isDetected
    }

    private fun isMonkeyDetected(): Boolean {
        Log.d(TAG, "Checking for Monkey user...")
        MonkeyDetection.run {
            val isDetected = isUserAMonkey()
            val detectedText = if (isDetected) "was detected" else "was not detected"
            Log.d(TAG, "Monkey user $detectedText")
            return isDetected
        }
    }

    private fun isDebugged(): Boolean {
        Log.d(TAG, "Checking for debuggers...")
        // An exception while reading the tracer state counts as no tracer, so the result then
        // rests on isBeingDebugged alone.
        val hasTracerPid = try {
            DebuggerDetection.hasTracerPid()
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        val isDetected = DebuggerDetection.isBeingDebugged() || hasTracerPid
        val detectedText = if (isDetected) "was detected" else "was not detected"
        Log.d(TAG, "Debugger $detectedText")
        return isDetected
    }

    private fun isQEmuEnvDetected(): Boolean {
        Log.d(TAG, "Checking for QEmu env...")
        // Each check short-circuits, so the first positive match skips the remaining file and
        // property lookups.
        val isDetected = EmulatorDetection.hasEmulatorBuild()
            || EmulatorDetection.hasPipes()
            || EmulatorDetection.hasQEmuDrivers()
            || EmulatorDetection.hasEmulatorAdb()
            || EmulatorDetection.hasQEmuFiles()
            || EmulatorDetection.hasGenyFiles()
        val detectedText = if (isDetected) "detected" else "not detected"
        Log.d(TAG, "QEmu environment $detectedText")
        return isDetected
    }

    private fun observeUserIdleState() {
        if (!isUserIdleStateImportant)
            return

        // Observation is tied to this activity's lifecycle, but it is also removed by hand in
        // onPause so the dialog cannot reappear in the background.
        idleTimer.isUserIdle().observe(this) { idleStatus ->
            when (idleStatus) {
                is IdleTimer.IdleStatus.Idle -> {
                    // Each Idle status opens a new dialog with that status's countdown and
                    // replaces the stored reference.
                    autoLogoutDialog = AutoLogoutDialogFragment.show(
                        supportFragmentManager,
                        idleStatus.countdown
                    )
                }
                IdleTimer.IdleStatus.NotIdle -> {
                    // Safe-call, since a NotIdle status can arrive before any dialog has been
                    // shown.
                    autoLogoutDialog?.dismiss()
                }
            }
        }
    }

    private fun stopObservingUserIdleState() {
        if (!isUserIdleStateImportant)
            return

        idleTimer.isUserIdle().removeObservers(this)
        // Also closes an open dialog, so a paused screen keeps no pending logout prompt.
        autoLogoutDialog?.dismiss()
    }

    private fun restartIdleTimer() {
        if (!isUserIdleStateImportant)
            return

        idleTimer.restartTimer()
    }
}

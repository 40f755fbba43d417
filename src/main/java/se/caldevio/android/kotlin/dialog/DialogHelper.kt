/*
 * Shows the app's alert dialogs for one activity at a time: an outdated-version prompt, a startup
 * message, a server subdomain editor, a no-connection notice and a rooted-device block.
 * Configuration and translated strings come from Koin-injected AppConfigManager and Language.
 * Several paths end in AppManager.relaunch(). The no-connection dialog chains into
 * clearSubdomainAndRelaunch when it is dismissed, which may open a second dialog before
 * relaunching.
 */
package se.caldevio.android.kotlin.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.EditText

import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.caldevio.android.R
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.config.AppConfigManager
import se.caldevio.android.kotlin.launch.model.StartupMessage
import se.caldevio.android.kotlin.util.Language

/**
 * Helper class for displaying alert dialogs for a certain part of the application flow.
 */
class DialogHelper : KoinComponent {

    /**
     * Resolved lazily from Koin on first access, so Koin must be started before any method here
     * that uses these fields runs.
     */
    private val appConfigManager: AppConfigManager by inject()
    private val language: Language by inject()

    /**
     * All texts and the store URL come from the server's JSON. optString yields an empty string
     * for a missing key, giving blank labels rather than an exception. Since the dialog is not
     * cancelable, the user must either open the store or kill the whole process.
     */
    fun displayOldVersionAlert(activity: Activity, error: JSONObject) {
        AlertDialog.Builder(activity)
            .setTitle(error.optString("alert_title"))
            .setMessage(error.optString("alert_message"))
            .setPositiveButton(error.optString("confirm_text")) { _: DialogInterface, _: Int ->
                AppManager.get().launchGooglePlay(error.optString("confirm_url"))
            }
            .setNegativeButton(error.optString("terminate_app_text")) { _: DialogInterface, _: Int ->
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            .setCancelable(false)
            .show()
    }

    /**
     * A null listener on OK simply dismisses the dialog, and being cancelable, back or an outside
     * tap also closes it.
     */
    fun displayStartupMessage(activity: Activity, startupMessage: StartupMessage) {
        AlertDialog.Builder(activity)
            .setTitle(startupMessage.title)
            .setMessage(startupMessage.message)
            .setPositiveButton(android.R.string.ok, null)
            .setCancelable(true)
            .show()
    }

    fun showChangeServerDialog(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        // Single-line mode keeps Enter from inserting a newline, so the key listener below can
        // treat it as confirmation.
        val input = EditText(activity).apply { setSingleLine() }
        builder.setView(input)
        // Stores whatever was typed, including an empty string, then relaunches so the new
        // subdomain takes effect.
        builder.setPositiveButton("OK") { _, _ ->
            appConfigManager.setServerSubDomain(input.text.toString())
            AppManager.get().relaunch()
        }
        builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }

        with(builder.create()) {
            // Asks for the soft keyboard to appear with the dialog.
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

            // Focus is requested once the dialog is showing so the keyboard targets the input
            // field.
            setOnShowListener { input.requestFocus() }

            show()

            // getButton only returns a button after show(), so this must stay after show().
            val positiveButton = getButton(AlertDialog.BUTTON_POSITIVE)
            // Enter triggers the OK handler on key release; other keys and the key-down event
            // return false and are not consumed here.
            input.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                    positiveButton?.callOnClick()
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
        }
    }

    /**
     * The dismiss listener fires on any way of closing (OK, back, outside tap), so every path
     * reaches clearSubdomainAndRelaunch.
     */
    fun showNoConnection(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.no_connection_title))
            .setMessage(activity.getString(R.string.no_connection_msg))
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { clearSubdomainAndRelaunch(activity) }
            .show()
    }

    /**
     * There is no positive button and the dialog can't be cancelled, so the only way out is
     * finishing the activity's task.
     */
    fun displayRootedDeviceAlert(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(language.getString("rooted_device_alert_title"))
            .setMessage(language.getString("rooted_device_alert_message"))
            .setNegativeButton(language.getString("terminate_app_text")) { _: DialogInterface, _: Int ->
                activity.finishAndRemoveTask()
            }
            .setCancelable(false)
            .show()
    }

    /**
     * If app is currently using a custom subdmoain, we display a dialog asking the user if they want
     * to go back to using the production environment.
     */
    private fun clearSubdomainAndRelaunch(activity: Activity) {
        val activeSubdomain: String = appConfigManager.serverSubDomain

        // A blank or whitespace-only subdomain counts as none and relaunches directly.
        if (activeSubdomain.isNotBlank()) {
            AlertDialog.Builder(activity)
                .setTitle("Reset custom subdomain")
                .setMessage(
                    "Currently using the $activeSubdomain subdomain. Go back to production " +
                        "environment?"
                )
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    appConfigManager.clearServerSubdomain()
                    // Both buttons relaunch; only OK clears the subdomain first.
                    AppManager.get().relaunch()
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    AppManager.get().relaunch()
                }
                .show()
        } else {
            AppManager.get().relaunch()
        }
    }
}

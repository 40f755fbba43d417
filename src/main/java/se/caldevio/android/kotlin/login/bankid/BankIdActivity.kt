/*
 * Runs the screen side of a BankID login, with AppManager doing the work. It listens to
 * AppManager's login, launch and cancel subjects on the main thread, and those subscriptions live
 * until onDestroy. Launch events open the BankID app through BankIdController. Login events set
 * the status text and spinner. When BankID is not installed, the view model is handed to the
 * controller's external login, and the view model's qrCode LiveData then draws each new code.
 * Activity results are passed back to AppManager.
 */
package se.caldevio.android.kotlin.login.bankid

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.event.State
import se.caldevio.android.kotlin.launch.event.LoginEvent

/**
 * BankID login. Opens the BankID app on this device; when it is not installed, shows the QR code
 * of a login with BankID on another device.
 */
class BankIdActivity : BaseActivity() {

    companion object {
        /**
         * A plain intent with no extras: the login itself starts in onCreate.
         */
        fun createIntent(context: Context): Intent = Intent(context, BankIdActivity::class.java)
    }

    override val isUserIdleStateImportant = false

    private lateinit var viewModel: BankIdViewModel

    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bankid)

        // ViewModelProvider keeps the same BankIdViewModel across recreation, so a QR code already
        // received is drawn again when it is observed.
        viewModel = ViewModelProvider(this)[BankIdViewModel::class.java]
        // As a new observer, this gets the latest QR code at once, and later codes while the
        // activity is started.
        viewModel.qrCode.observe(this) { showQrCode(it) }

        findViewById<Button>(R.id.bankIdCancelButton).apply {
            text = language.getString("cancel")
            // Cancel only finishes this activity.
            setOnClickListener { finish() }
        }

        // Subscribed for the activity's whole life, since the BankID app's result comes back
        // while this activity is stopped.
        AppManager.get().loginEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onLoginEvent(it) }
            .let { disposables.add(it) }
        // Each launch event opens the BankID app with that login's start link.
        AppManager.get().bankIdLaunchEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { BankIdController.startBankId(this, it.data) }
            .let { disposables.add(it) }
        // A cancel sent from elsewhere closes the screen the same way as the cancel button.
        AppManager.get().bankIdCancelEventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { finish() }
            .let { disposables.add(it) }

        // A recreated activity keeps the login already under way.
        if (savedInstanceState == null) {
            // Runs only on a fresh start, so the login is not started twice.
            AppManager.get().launchBankIDLogin()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops all three subscriptions so the subjects stop calling into this destroyed activity.
        disposables.clear()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result, whatever its request code, goes to AppManager to judge.
        AppManager.get().handleLoginResult(requestCode, resultCode, data)
    }

    private fun onLoginEvent(event: LoginEvent) {
        when (event.state) {
            // The status text is the event's title if it has one, otherwise its message, otherwise
            // the "loading" text.
            State.LOADING -> showStatus(event.title ?: event.message ?: language.getString("loading"), true)
            State.BANKID_NOT_INSTALLED -> {
                showStatus(language.getString("scan_qr_code_bankid"), true)
                // The view model lets the poll post new QR codes and see when the screen is gone;
                // with no bankIdController, the prompt shows but nothing is polled.
                AppManager.get().bankIdController?.loginExternal(viewModel)
            }
            State.ERROR -> {
                showStatus(event.message ?: language.getString("generic_error"), false)
                // The title is replaced only when the event carries one.
                event.title?.let { findViewById<TextView>(R.id.bankIdTitle).text = it }
            }
            // Clears the status text and hides the spinner.
            State.IDLE, State.READY -> showStatus(null, false)
        }
    }

    private fun showStatus(message: String?, loading: Boolean) {
        findViewById<TextView>(R.id.bankIdStatusText).text = message
        findViewById<ProgressBar>(R.id.bankIdProgressBar).visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * The decoded QR code is the image's markup (SVG), drawn as is.
     */
    private fun showQrCode(qrCode: String) {
        // Hides the spinner even if a loading status is still on screen.
        findViewById<ProgressBar>(R.id.bankIdProgressBar).visibility = View.GONE
        findViewById<WebView>(R.id.bankIdQrCode).apply {
            visibility = View.VISIBLE
            // The markup is loaded with no base URL and no history URL.
            loadDataWithBaseURL(null, qrCode, "image/svg+xml", "utf-8", null)
        }
    }
}

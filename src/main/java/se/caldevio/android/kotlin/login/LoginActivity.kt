/*
 * Shows the login screen. onCreate parses Args from a JSON extra, sets up the fixed views from
 * Args and Config, and observes LoginViewModel, whose UIData events restyle the background, main
 * text and login button. Each onResume may start an automatic login, re-enables the login button,
 * asks the view model to push the contextual login content, starts WaitingTimeManager and
 * registers on the event bus. onPause unregisters and stops the manager, so disclaimer updates
 * arrive only while the screen is resumed. Login goes through AppManager after a tracking event,
 * and a tap pattern or the subdomain button opens a server-change dialog.
 */
package se.caldevio.android.kotlin.login

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.MainThread
import com.squareup.otto.Subscribe
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.caldevio.android.R
import se.caldevio.android.config.Config
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.countrypicker.model.Country
import se.caldevio.android.kotlin.countrypicker.ui.CountryPickerActivity
import se.caldevio.android.kotlin.dialog.DialogHelper
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.extension.load
import se.caldevio.android.kotlin.launch.WaitingTimeManager
import se.caldevio.android.kotlin.launch.model.StartupMessage
import se.caldevio.android.kotlin.login.model.LoginViewContent
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.tracker.CoreFunnelLoginStart
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.view.TapButton
import se.caldevio.android.utils.EventBus
import se.caldevio.android.utils.Language
import se.caldevio.android.utils.StringUtil

class LoginActivity : BaseActivity(), TapButton.Listener {

    val viewModel: LoginViewModel by viewModel()

    /**
     * Built by Gson from the intent's JSON. autoLogin is a var so that onResume can clear it after
     * its first use.
     */
    class Args(
            var autoLogin: Boolean,
            val loginContent: LoginViewContent.Contextual,
            val startupMessage: StartupMessage?,
            val secondaryButtonScreenUrl: String?,
            val topRightRemoteImage: RemoteImage?,
    )

    lateinit var args: Args

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        setFonts()

        // Args arrive as a JSON string under "VIEW_PARAMS" and are parsed with the Gson setup that
        // wrote them. If the extra is absent the activity fails with ArgsNotFoundException instead
        // of running without data.
        args = intent.extras?.getString("VIEW_PARAMS", null)?.let {
            GsonInstance.default.fromJson(it, Args::class.java)
        } ?: throw BaseActivity.ArgsNotFoundException

        // Nothing arrives here until onResume calls refreshUI, which emits one Background, one
        // MainText and one Button event in turn.
        viewModel.uiData.observe(this) {
            when (it) {
                is LoginViewModel.UIData.Background -> setBackground(it.image)
                is LoginViewModel.UIData.MainText -> setMainText(it.text)
                is LoginViewModel.UIData.Button -> setLoginButton(it.text, it.icon)
            }
        }

        setupStaticUI()

        // Runs in onCreate, so the dialog appears once per creation of the activity, not on every
        // resume.
        args.startupMessage?.let {
            DialogHelper().displayStartupMessage(this, it)
        }
    }

    @MainThread
    override fun onResume() {
        super.onResume()

        // Clearing args.autoLogin stops the intent flag from launching login again on later
        // resumes. Config.shouldAutoLogin is still checked on every resume.
        if (args.autoLogin || Config.shouldAutoLogin(this)) {
            args.autoLogin = false

            launchLogin()
        }

        // The click listener disables the button to block repeat taps, so it is enabled again
        // whenever the screen comes back.
        findViewById<LinearLayout>(R.id.loginButton).isEnabled = true

        viewModel.refreshUI(args.loginContent.loginViewData)

        WaitingTimeManager.get().start()
        AppManager.get().checkReady()

        // This is paired with unregister in onPause. While registered, Otto delivers
        // WaitingTimeManager.UpdatedEvent to onWaitingTimeUpdated.
        EventBus.get().register(this)
    }

    @MainThread
    override fun onPause() {
        super.onPause()

        EventBus.get().unregister(this)
        WaitingTimeManager.get().stop()
    }

    @MainThread
    override fun onBackPressed() {
        super.onBackPressed()
        // AppManager state is cleared after the default back handling has run.
        AppManager.get().clear()
    }

    /**
     * Called by the subDomainTapArea TapButton. It gives a second way into the server dialog
     * besides the subdomain button.
     */
    override fun onTapPatternCaptured() {
        showSubdomainDialog()
    }

    private fun setFonts() {
        findViewById<Button>(R.id.countryButton).typeface = appFont.regular
        findViewById<TextView>(R.id.loginMainText).typeface = appFont.regular
        findViewById<TextView>(R.id.loginButtonText).typeface = appFont.regular
        findViewById<TextView>(R.id.loginDisclaimer).typeface = appFont.regular
    }

    private fun setupStaticUI() {
        findViewById<LinearLayout>(R.id.loginButton).background = dynamicDrawable.primaryButtonBg()

        // The button disables itself at once, so a second tap before the next onResume cannot
        // start login twice.
        findViewById<LinearLayout>(R.id.loginButton).setOnClickListener { v ->
            v.isEnabled = false
            launchLogin()
        }

        setupCountryButton()

        findViewById<TapButton>(R.id.subDomainTapArea).listener = this
        setupSubDomainButton()

        val secondaryButton = findViewById<Button>(R.id.secondaryButton)
        // The secondary button shows only when a screen URL is given. Otherwise it is GONE and
        // takes no layout space.
        args.secondaryButtonScreenUrl?.let { url ->
            secondaryButton.background = dynamicDrawable.secondaryButtonBg()
            secondaryButton.text = language.getString("login_secondary_button")
            secondaryButton.setOnClickListener { AppManager.get().launchSecondaryLogin(this, url) }
            secondaryButton.visibility = View.VISIBLE
        } ?: run { secondaryButton.visibility = View.GONE }

        val topRightImage = findViewById<ImageView>(R.id.topRightImage)
        // The top-right image follows the same rule: it is loaded and shown only when Args carries
        // one.
        args.topRightRemoteImage?.let {
            topRightImage.load(it)
            topRightImage.visibility = View.VISIBLE
        } ?: run { topRightImage.visibility = View.GONE }
    }

    private fun setupSubDomainButton() {
        findViewById<Button>(R.id.subDomainButton).backgroundTintList = ColorStateList.valueOf(ColorReference.primary)
        findViewById<Button>(R.id.subDomainButton).setOnClickListener {
            showSubdomainDialog()
        }
        val subdomain = Config.getServerSubDomain()
        // For example, subdomain "test" with the simulation flag on gives "test (no BankID) ". A
        // null subdomain with the flag off gives "".
        val buttonName = subdomain.orEmpty() + if (Config.simulateBankIdNotInstalled()) " (no BankID) " else ""

        findViewById<Button>(R.id.subDomainButton).text = buttonName
        // The button is hidden only for an empty label, so the simulation flag alone keeps it
        // visible.
        findViewById<Button>(R.id.subDomainButton).visibility = if (StringUtil.nullOrEmpty(buttonName)) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    private fun setupCountryButton() {
        findViewById<Button>(R.id.countryButton).setOnClickListener {
            startActivity(CountryPickerActivity.createIntent(this))
        }

        // Both flags must be true. A country key "SE" reads the string "country_name_se". The
        // click listener is attached even when the button ends up hidden.
        if (Config.multiCountry() && Config.countryPickerEnabled()) {
            val countryKey = Config.getCountry()

            findViewById<Button>(R.id.countryButton).typeface = appFont.regular
            findViewById<Button>(R.id.countryButton).text = Language.getString("country_name_${countryKey.lowercase()}")
            findViewById<Button>(R.id.countryButton).setCompoundDrawablesWithIntrinsicBounds(
                    Country.getFlagResource(this, countryKey), 0, 0, 0
            )
            findViewById<Button>(R.id.countryButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.countryButton).hint = Language.getString("app_country_picker_title")
        } else {
            findViewById<Button>(R.id.countryButton).text = null
            findViewById<Button>(R.id.countryButton).visibility = View.GONE
        }
    }

    private fun showSubdomainDialog(){
        DialogHelper().showChangeServerDialog(this)
    }

    @MainThread
    private fun setBackground(image: RemoteImage) {
        findViewById<ImageView>(R.id.loginBackground).load(image)
    }

    @MainThread
    private fun setMainText(text: XMLAttributedText) {
        findViewById<TextView>(R.id.loginMainText).setXMLAttributedText(text)
    }

    @MainThread
    private fun setLoginButton(text: String, icon: RemoteImage) {
        findViewById<ImageView>(R.id.loginButtonIcon).load(icon)
        findViewById<TextView>(R.id.loginButtonText).text = text
    }

    @MainThread
    private fun launchLogin() {
        // Tracking comes first on both paths: a button tap and an automatic login from onResume.
        SnowplowTracker.get().track(CoreFunnelLoginStart)
        AppManager.get().launchLogin(this)
    }

    /**
     * Otto calls this by reflection, so it looks unused. Each event replaces the disclaimer text.
     */
    @Subscribe
    @Suppress("unused")
    @MainThread
    fun onWaitingTimeUpdated(event: WaitingTimeManager.UpdatedEvent) {
        findViewById<TextView>(R.id.loginDisclaimer).setXMLAttributedText(event.result)
    }
}

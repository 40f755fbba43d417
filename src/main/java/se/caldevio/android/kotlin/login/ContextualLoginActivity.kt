package se.caldevio.android.kotlin.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.MainThread
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.caldevio.android.R
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.dialog.DialogHelper
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.extension.load
import se.caldevio.android.kotlin.launch.model.StartupMessage
import se.caldevio.android.kotlin.login.model.LoginViewContent
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.tracker.CoreFunnelLoginStart
import se.caldevio.android.kotlin.tracker.SnowplowTracker

/**
 * The login screen the start call describes (`login_view_content` of type contextual): its
 * background, text and login button, an optional secondary button leading to another login, and
 * an optional image in the top right corner.
 */
class ContextualLoginActivity : BaseActivity() {

    private val viewModel: LoginViewModel by viewModel()

    class Args(
        var autoLogin: Boolean,
        val loginContent: LoginViewContent.Contextual,
        val startupMessage: StartupMessage?,
        val secondaryButtonScreenUrl: String?,
        val topRightRemoteImage: RemoteImage?,
    )

    private lateinit var args: Args

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contextual_login)

        // Args arrive as JSON under "VIEW_PARAMS", written with the same Gson setup.
        args = intent.extras?.getString("VIEW_PARAMS", null)?.let {
            GsonInstance.default.fromJson(it, Args::class.java)
        } ?: throw BaseActivity.ArgsNotFoundException

        viewModel.uiData.observe(this) {
            when (it) {
                is LoginViewModel.UIData.Background -> setBackground(it.image)
                is LoginViewModel.UIData.MainText -> setMainText(it.text)
                is LoginViewModel.UIData.Button -> setLoginButton(it.text, it.icon)
            }
        }

        setupStaticUI()

        args.startupMessage?.let {
            DialogHelper().displayStartupMessage(this, it)
        }
    }

    @MainThread
    override fun onResume() {
        super.onResume()

        // The flag is cleared before login launches, so it triggers at most once per instance.
        if (args.autoLogin) {
            args.autoLogin = false
            launchLogin()
        }

        // Undoes the disable done by the click listener, so the button works again after returning
        // from login.
        findViewById<LinearLayout>(R.id.loginButton).isEnabled = true

        viewModel.refreshUI(args.loginContent.loginViewData)
        AppManager.get().checkReady()
    }

    private fun setupStaticUI() {
        findViewById<LinearLayout>(R.id.loginButton).background = dynamicDrawable.primaryButtonBg()
        findViewById<LinearLayout>(R.id.loginButton).setOnClickListener { v ->
            v.isEnabled = false
            launchLogin()
        }

        val secondaryButton = findViewById<Button>(R.id.secondaryButton)
        args.secondaryButtonScreenUrl?.let { url ->
            secondaryButton.background = dynamicDrawable.secondaryButtonBg()
            secondaryButton.text = language.getString("login_secondary_button")
            secondaryButton.setOnClickListener { AppManager.get().launchSecondaryLogin(this, url) }
            secondaryButton.visibility = View.VISIBLE
        } ?: run { secondaryButton.visibility = View.GONE }

        val topRightImage = findViewById<ImageView>(R.id.topRightImage)
        args.topRightRemoteImage?.let {
            topRightImage.load(it)
            topRightImage.visibility = View.VISIBLE
        } ?: run { topRightImage.visibility = View.GONE }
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
        SnowplowTracker.get().track(CoreFunnelLoginStart)
        AppManager.get().launchLogin(this)
    }
}

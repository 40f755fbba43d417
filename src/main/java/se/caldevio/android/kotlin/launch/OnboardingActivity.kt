/*
 * Shows the onboarding pages in a swipeable pager and offers login entry points. Intent extras
 * supply the page data, an optional startup message, a top-right image, a secondary-login URL and
 * an auto-login flag. The pager adapter is built only after the first layout pass, because the
 * page layout is computed from the pager's measured size by measuring every page's text. Event bus
 * registration and the waiting-time timer run only between onResume and onPause, and the timer's
 * updates arrive through the subscribed handler.
 */
package se.caldevio.android.kotlin.launch

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager

import com.squareup.otto.Subscribe

import se.caldevio.android.R
import se.caldevio.android.config.Config
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.common.ui.BaseActivity
import se.caldevio.android.kotlin.countrypicker.model.Country
import se.caldevio.android.kotlin.countrypicker.ui.CountryPickerActivity
import se.caldevio.android.kotlin.dialog.DialogHelper
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.load
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.launch.model.OnboardingPageInfo
import se.caldevio.android.kotlin.launch.model.StartupMessage
import se.caldevio.android.kotlin.launch.ui.IndicatorPageView
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.tracker.CoreFunnelLoginStart
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.view.TapButton
import se.caldevio.android.utils.EventBus
import se.caldevio.android.utils.Language
import se.caldevio.android.utils.StringUtil

class OnboardingActivity : BaseActivity(), TapButton.Listener {

    /**
     * Starts as an empty array, so when the intent carries no pages the indicator and adapter get
     * zero pages.
     */
    private var onboardingData: Array<OnboardingPageInfo> = arrayOf()

    companion object {

        // Keys for the intent extras that this activity reads in onCreate, onResume, setupGui and
        // secondaryResource.
        val KEY_ONBOARDING_DATA = "onboardingData"
        val KEY_STARTUP_MESSAGE = "startupData"
        val KEY_TOP_RIGHT_REMOTE_IMAGE = "topRightRemoteImage"
        val ATTEMPT_AUTO_LOGIN = "attempt_auto_login"
        val KEY_SECONDARY_BUTTON_SCREEN_URL = "secondary_button_screen_url"

        // The image and the tallest text block together fill this share of the container height,
        // as long as the text fits within it.
        private const val maxImageToContainerHeightRatio: Double = 0.8

        // Worked example: containerHeight 1000 and tallest text 300 give image 800 - 300 = 500 and
        // leftover 1000 - 300 - 500 = 200, so each margin is 100. With text 900 the image is
        // coerced to 0 and the margin is 50. With no pages the text height is 0, so the image gets
        // 800 and the margin 100.
        fun calculateAvailableHeightInContainer(
            context: Context,
            containerWidth: Int,
            containerHeight: Int,
            onboardingData: Array<OnboardingPageInfo>): OnboardingPagerAdapter.OnboardingLayoutParameters {

            // Finding the largest page content height
            // (in practice, this will be the page with the longest text inputs)
            var maxTextContentsHeight = 0

            for (info in onboardingData) {
                // A throwaway page view is inflated only to be measured. Width is EXACTLY the
                // container width so the text wraps as it will on screen, and height is
                // UNSPECIFIED so the text block reports its full natural height.
                val pageView = OnboardingPageView(context)
                pageView.setup(info.title, info.description)
                pageView.layoutParams = RelativeLayout.LayoutParams(containerWidth, containerHeight)
                pageView.findViewById<LinearLayout>(R.id.linearLayoutTextViews).measure(
                    View.MeasureSpec.makeMeasureSpec(containerWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(containerHeight, View.MeasureSpec.UNSPECIFIED))

                // linearLayoutTextViews.measuredHeight is the main one
                var textContentsHeight = pageView.findViewById<LinearLayout>(R.id.linearLayoutTextViews).measuredHeight

                // Add the top padding of the title
                textContentsHeight += pageView.findViewById<LinearLayout>(R.id.linearLayoutTextViews).findViewById<TextView>(R.id.textViewTitle).paddingTop

                // Add the top padding of the body text
                textContentsHeight += pageView.findViewById<LinearLayout>(R.id.linearLayoutTextViews).findViewById<TextView>(R.id.textViewBread).paddingTop

                // Keeps the running maximum, so every page is later laid out for the tallest text.
                maxTextContentsHeight = maxTextContentsHeight.coerceAtLeast(textContentsHeight)
            }
            // Calculate image height; the remaining space is split into the image margin
            val imageHeight = ((containerHeight * maxImageToContainerHeightRatio).toInt() - maxTextContentsHeight)
                .coerceAtLeast(0)

            // Holds pixels, not a ratio: whatever height is left after text and image. Half of it
            // is passed as the second layout parameter.
            val remainingRatio = (containerHeight - maxTextContentsHeight - imageHeight).coerceAtLeast(0)
            return OnboardingPagerAdapter.OnboardingLayoutParameters(
                imageHeight,
                remainingRatio / 2)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        setupGui()
        setupSubDomainButton()
        // Each parcelable is cast to OnboardingPageInfo. This must happen before the indicator
        // setup below, which sizes itself from onboardingData.
        intent.extras?.getParcelableArray(KEY_ONBOARDING_DATA)?.apply {
            onboardingData = map { it as OnboardingPageInfo }.toTypedArray()
        }
        setupViewPagerTreeObserver()
        setupViewPagerChangeListener()
        findViewById<IndicatorPageView>(R.id.indicatorView).setup(onboardingData.size)

        intent.extras?.getParcelable<StartupMessage>(KEY_STARTUP_MESSAGE)?.let {
            // Shown only when the launching intent included a startup message.
            DialogHelper().apply { displayStartupMessage(this@OnboardingActivity, it) }
        }
    }

    public override fun onResume() {
        super.onResume()
        // Removing the extra means the intent flag triggers login only on the first resume. The
        // Config check, by contrast, is evaluated again on every resume.
        if (intent.extras?.getBoolean(ATTEMPT_AUTO_LOGIN, false) == true || Config.shouldAutoLogin(this)) {
            intent.removeExtra(ATTEMPT_AUTO_LOGIN)
            launchLogin()
        }
        // Registration here is paired with unregister in onPause, so waiting-time events update
        // the UI only while the activity is in the foreground.
        EventBus.getInstance().register(this)
        AppManager.get().checkReady()
        WaitingTimeManager.get().start()
        setupSubDomainText()
    }

    public override fun onPause() {
        super.onPause()
        EventBus.getInstance().unregister(this)
        WaitingTimeManager.get().stop()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // AppManager is cleared after the default back handling has run.
        AppManager.get().clear()
    }

    //region private functions
    private fun setupGui() {
        // The when picks the first matching branch, so BankID wins over device login. Only the
        // BankID branch shows the login icon.
        findViewById<TextView>(R.id.loginButtonText).run { typeface = appFont.bold }
        when {
            Config.bankIDLoginEnabled() -> {
                findViewById<TextView>(R.id.loginButtonText)
                       .text = Language.getString("login_with_bankid")
                findViewById<AppCompatImageView>(R.id.loginButtonIcon)
                    .visibility = View.VISIBLE
            }

            Config.deviceLoginPossible() -> {
                findViewById<TextView>(R.id.loginButtonText)
                        .text = Language.getString("login_with_device_id")
                findViewById<AppCompatImageView>(R.id.loginButtonIcon)
                        .visibility = View.GONE

            }

            else -> {
                findViewById<TextView>(R.id.loginButtonText)
                        .text = Language.getString("login")
                findViewById<AppCompatImageView>(R.id.loginButtonIcon)
                        .visibility = View.GONE
            }
        }
        // The top-right icon is visible only when the intent supplied a remote image; otherwise it
        // is hidden.
        intent.extras?.getParcelable<RemoteImage>(KEY_TOP_RIGHT_REMOTE_IMAGE)?.let {
            findViewById<ImageView>(R.id.topRightIcon).load(it)
            findViewById<ImageView>(R.id.topRightIcon).visibility = View.VISIBLE

        } ?: run { findViewById<ImageView>(R.id.topRightIcon).visibility = View.GONE }

        findViewById<FrameLayout>(R.id.loginButtonParent).background = dynamicDrawable.primaryButtonBg()
        findViewById<FrameLayout>(R.id.loginButtonParent).setOnClickListener {
            launchLogin()
        }

        findViewById<Button>(R.id.countryButton).setOnClickListener {
            startActivity(CountryPickerActivity.createIntent(this))
        }
        // The waiting-time text starts empty and is filled by onWaitingTimeUpdated once the first
        // event arrives.
        findViewById<TextView>(R.id.waitingTimeTextView).run {
            typeface = appFont.regular
            text = ""
        }

        findViewById<TextView>(R.id.secondaryButton).apply {
            setTextColor(ColorReference.primary)
            typeface = appFont.semiBold
            text = Language.getString("de_anonymous_login_code")
        }

        // The secondary button and the waiting-time text share one slot, and exactly one of them
        // is made visible. When no secondary URL exists, the waiting time is shown instead.
        secondaryResource(intent)?.let { url ->
            enableSecondaryButton { AppManager.get().launchSecondaryLogin(this, url) }
        } ?: run {
            findViewById<TextView>(R.id.secondaryButton).gone()
            findViewById<TextView>(R.id.waitingTimeTextView).visible()
        }

        setupCountryButton()
    }

    private fun enableSecondaryButton(clickListener: () -> Unit) {
        findViewById<TextView>(R.id.secondaryButton).visible()
        findViewById<TextView>(R.id.waitingTimeTextView).gone()
        findViewById<TextView>(R.id.secondaryButton).setOnClickListener { clickListener() }
    }

    /**
     * The first non-null source wins: the login action config, then the vitality secondary URL,
     * then the intent extra.
     */
    private fun secondaryResource(intent: Intent): String? {
        return Config.loginActionConfig()?.secondaryButton
                ?: Config.vitalityLogin()?.secondary?.url
                ?: intent.extras?.getString(KEY_SECONDARY_BUTTON_SCREEN_URL)
    }

    private fun setupViewPagerTreeObserver() {
        // Pager width and height are only known after layout, so the page parameters are computed
        // on the first global layout.
        findViewById<ViewPager>(R.id.viewPager).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val params = calculateAvailableHeightInContainer(this@OnboardingActivity, findViewById<ViewPager>(R.id.viewPager).width, findViewById<ViewPager>(R.id.viewPager).height, onboardingData)
                findViewById<ViewPager>(R.id.viewPager).adapter = OnboardingPagerAdapter(this@OnboardingActivity, onboardingData, params)
                // The listener is removed after one run, so later layout passes do not rebuild and
                // replace the adapter.
                findViewById<ViewPager>(R.id.viewPager).viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun setupViewPagerChangeListener() {
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Parallax: each page's image is translated by 30% of the page's distance from the
            // current scroll position. For example, left 1080 and scrollX 540 give -(540 - 1080) *
            // 0.3 = 162 px. A page sitting exactly at the scroll origin gets 0.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val viewPager = findViewById<ViewPager>(R.id.viewPager)
                for (i in 0..viewPager.childCount) {
                    val viewPagerChild = findViewById<ViewPager>(R.id.viewPager).getChildAt(i)
                    // Non-page children, or a null result from getChildAt, fail this check and are
                    // skipped.
                    if (viewPagerChild is OnboardingPageView) {
                        val currentScreenViewPagerOffset = viewPagerChild.left
                        val viewPagerOffsetOrigin = findViewById<ViewPager>(R.id.viewPager).scrollX
                        val offset = -(viewPagerOffsetOrigin.toDouble() - currentScreenViewPagerOffset) * 0.3
                        viewPagerChild.findViewById<ImageView>(R.id.imageView).translationX = offset.toFloat()
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                // Keeps the indicator in step with the page that has settled as selected.
                findViewById<IndicatorPageView>(R.id.indicatorView).indicatorViewEnabled(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    private fun setupSubDomainText() {
        // A missing subdomain becomes an empty string. The BankID simulation suffix is appended
        // even to an empty subdomain, which makes the label visible.
        var text = Config.getServerSubDomain() ?: ""
        if (Config.simulateBankIdNotInstalled()) {
            text = "$text (no BankID) "
        }
        findViewById<TextView>(R.id.subDomainTextView).text = text
        // The label is hidden only when the final text is null or empty.
        findViewById<TextView>(R.id.subDomainTextView).visibility =
            if (StringUtil.nullOrEmpty(text)) View.GONE else View.VISIBLE

    }

    private fun setupSubDomainButton() {
        findViewById<TapButton>(R.id.subDomainButton).backgroundTintList =
            ColorStateList.valueOf(ColorReference.primary)
        // The activity is the listener, so a captured tap pattern opens the change-server dialog
        // through onTapPatternCaptured.
        findViewById<TapButton>(R.id.subDomainButton).listener = this
    }

    private fun setupCountryButton() {
        // The picker is shown only when multi-country mode and the picker flag are both on. The
        // label key is built from the lowercased country value, so "SE" reads "country_name_se".
        if (Config.multiCountry() && Config.countryPickerEnabled()) {
            val country = Config.getCountry()
            findViewById<Button>(R.id.countryButton).typeface = appFont.regular
            findViewById<Button>(R.id.countryButton).text = Language.getString("country_name_${country.lowercase()}")
            findViewById<Button>(R.id.countryButton).setCompoundDrawablesWithIntrinsicBounds(Country.getFlagResource(this, country), 0, 0, 0)
            findViewById<Button>(R.id.countryButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.countryButton).hint = Language.getString("app_country_picker_title")
        } else {
            // When the button is hidden, its text is also cleared.
            findViewById<Button>(R.id.countryButton).text = null
            findViewById<Button>(R.id.countryButton).visibility = View.GONE
        }
    }

    private fun launchLogin() {
        // The funnel event is recorded before AppManager starts login. Both the button click and
        // auto-login reach login through this method.
        SnowplowTracker.get().track(CoreFunnelLoginStart)
        AppManager.get().launchLogin(this)
    }
    //endregion
    //region public functions

    override fun onTapPatternCaptured() {
        DialogHelper().showChangeServerDialog(this)
    }
    //endregion
    //region Subscribe functions
    @Subscribe
    fun onWaitingTimeUpdated(event : WaitingTimeManager.UpdatedEvent) {
        // The result is rendered as XML-attributed text in the view that shares its slot with the
        // secondary button.
        findViewById<TextView>(R.id.waitingTimeTextView).setXMLAttributedText(event.result)
    }
    //endregion

}

/*
 * Hosts one fragment container under a toolbar, with a bottom next button and a delayed loading
 * overlay, and lets subclasses steer it through open members. Fragments enter through append or
 * replace, which both go through insert; append pushes a back stack entry, while replace first
 * empties the back stack. The options menu is rebuilt from toolbarButtonText, toolbarButtonIcon
 * and closeable. A matching menu item or a next button click leads to onToolbarButtonClick, which
 * forwards to the current fragment when it is a ToolbarFragment. Every finish path calls
 * willFinish just before finish.
 */
package se.caldevio.android.kotlin.activity

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import se.caldevio.android.R
import se.caldevio.android.databinding.ActivityNavigationBinding
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.common.ui.EdgeToEdgeListener
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.style.PrimaryProgressBar
import se.caldevio.android.kotlin.dynamicbranding.style.base.applyCustomStyle
import se.caldevio.android.kotlin.dynamicbranding.style.button.KryButtonStyle
import se.caldevio.android.kotlin.extension.applyBottomNavigationInsetToViewAsMargin
import se.caldevio.android.kotlin.flow.steps.BottomButtonConfig
import se.caldevio.android.kotlin.screen.ToolbarFragment
import se.caldevio.android.kotlin.screen.model.RemoteImage
import se.caldevio.android.kotlin.util.KeyboardUtil
import se.caldevio.android.kotlin.util.mediumTitle
import se.caldevio.android.kotlin.util.image.ImageUtil

abstract class NavigationActivity : HeartBeatActivity(), SimpleDialogFragment.Listener, View.OnClickListener, ToolbarHolderActivity, EdgeToEdgeListener {

    /**
     * Assigned in onCreate before setupView runs, so views can only be reached through it from
     * then on.
     */
    private lateinit var binding: ActivityNavigationBinding

    /**
     * Only takes effect when neither a toolbar text nor an icon is set, since onCreateOptionsMenu
     * checks those first.
     */
    open var closeable = false

    /**
     * Read only in onCreateOptionsMenu, so a change shows once the menu is rebuilt.
     */
    open var showBackButton = true

    open fun willFinish() {}

    /**
     * Runs right after commitAllowingStateLoss, which only schedules the transaction, so the
     * fragment may not be attached yet.
     */
    open fun onNewFragment(fragment: Fragment) {}

    /**
     * Holds the latest requested state; each delayed runnable in showLoading reads it when it
     * runs, not when it was posted.
     */
    private var shouldShowLoading = false

    /**
     * Also serves as the title that onOptionsItemSelected compares against to recognise the
     * toolbar item.
     */
    open var toolbarButtonText: String? = null

    /*
        When true, going back finishes the activity while fewer than two entries are on the back stack
     */
    open var backClearsContext: Boolean = true

    /**
     * Applied once in setupView, so it must be overridden there rather than changed later.
     */
    open var progressBarImportantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

    /**
     * Set by the ImageUtil callbacks in setupToolbarButton, either to the loaded image or to a
     * fallback drawable.
     */
    private var toolbarButtonIcon: Drawable? = null

    /**
     * Bound to the main looper so the posted loading updates touch views on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun needsHeartBeat() = false

    override fun adjustEdgeToEdge() {
        super<EdgeToEdgeListener>.adjustEdgeToEdge()
    }

    public var title: String? = null
        set(value) {
            field = value
            val toolbar = findViewById<Toolbar>(R.id.toolbar)
            toolbar.mediumTitle(value)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNavigationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupView()

        adjustEdgeToEdge()
    }

    /**
     * The next button is hidden at first because no fragment is in the container yet.
     * showLoading(false) then schedules the overlay to be hidden after 500 ms.
     */
    open fun setupView() {
        binding.progressBar.indeterminateTintList = ColorStateList.valueOf(ColorReference.primary)
        binding.nextButton.applyCustomStyle(KryButtonStyle.Next)
        binding.topProgressBar.applyCustomStyle(PrimaryProgressBar)
        binding.topProgressBar.importantForAccessibility = progressBarImportantForAccessibility
        binding.divider.setBackgroundColor(ColorReference.dividerLine)

        binding.nextButton.setOnClickListener(this)
        binding.nextButtonLayout.applyBottomNavigationInsetToViewAsMargin()

        updateNextButton()

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title = ""
        showLoading(false)
    }

    /**
     * Only the error dialog tag is handled; results for any other tag are ignored.
     */
    override fun onSimpleDialogResult(tag: String, positive: Boolean) {
        when (tag) {
            TAG_DIALOG_ERROR -> onDialogErrorResult(positive)
        }
    }

    fun onDialogErrorResult(positive: Boolean) {
        // Nothing to do
    }

    /**
     * Text wins over icon, and icon over closeable. For example, text "Done" with an icon gives
     * one item titled "Done" showing the icon. Returning true makes the menu display.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        supportActionBar?.setDisplayHomeAsUpEnabled(showBackButton)

        if (toolbarButtonText != null) {
            menu.add(toolbarButtonText)?.also {
                toolbarButtonIcon?.let { icon ->
                    it.icon = icon
                }
                it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
            return true
        }

        if (toolbarButtonIcon != null) {
            // Gives an icon-only item a placeholder title so onOptionsItemSelected can match it.
            // The value stays set, so later rebuilds take the text branch above.
            toolbarButtonText = toolbarButtonText ?: "toolbarIcon"
            menu.add(toolbarButtonText)?.also {
                it.icon = toolbarButtonIcon
                it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
            return true
        }

        if (closeable) {
            menuInflater.inflate(R.menu.booking, menu)
            return true
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.menu_booking_close && closeable -> {
                onOptionsClosePressed()
                return true
            }
            // Items added with menu.add(title) get no distinct id, so they are matched by title
            // instead.
            toolbarButtonText != null && item.title == toolbarButtonText -> {
                onToolbarButtonClick()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The menu is invalidated right away. If the image callbacks run after this returns, the icon
     * appears only on a later rebuild. A null image keeps any earlier icon.
     */
    override fun setupToolbarButton(text: String?, iconRemoteImage: RemoteImage?) {
        toolbarButtonText = text
        iconRemoteImage?.let { image ->
            ImageUtil.getImageDrawable(
                context = context,
                image = image,
                success = { drawable -> toolbarButtonIcon = drawable },
                error = { e ->
                    toolbarButtonIcon = ResourcesCompat.getDrawable(resources, R.drawable.remove, null)
                    RemoteLog.w("NavigationActivity", e.message ?: "Couldn\'t find icon drawable")
                },
            )
        }
        invalidateOptionsMenu()
    }

    private fun getDrawableFromIconRes(iconRes: Int?): Drawable? {
        return iconRes?.let {
            try {
                ResourcesCompat.getDrawable(resources, it, null)
            } catch (e: Resources.NotFoundException) {
                null
            }
        }
    }

    override fun setupToolbarTitle(text: String?) {
        title = text
    }

    open fun onOptionsClosePressed() {
        close()
    }

    /**
     * Sends the up arrow through onBackPressed so it follows the same backClearsContext rule.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    open fun canGoNext(): Boolean = true

    /**
     * Uses TAG_DIALOG_ERROR so the dialog result comes back through onSimpleDialogResult.
     */
    fun displayError(title: String?, message: String?) {
        SimpleDialogFragment.show(
            manager = supportFragmentManager,
            tag = TAG_DIALOG_ERROR,
            title = title,
            message = message,
            cancel = language.getString("cancel"),
        )
    }

    /**
     * Acts only on the last call within 500 ms. For example, showLoading(true) followed by
     * showLoading(false) 100 ms later leaves the overlay gone when both runnables run. While
     * loading, the next button stays disabled; afterwards canGoNext decides.
     */
    fun showLoading(show: Boolean) {
        shouldShowLoading = show
        handler.postDelayed({
            if (shouldShowLoading) {
                binding.loadingOverlay.visibility = View.VISIBLE
                binding.nextButton.isEnabled = false
            } else {
                binding.loadingOverlay.visibility = View.GONE
                binding.nextButton.isEnabled = canGoNext()
            }
        }, 500)
    }

    override fun onClick(v: View?) {
        when (v) {
            binding.nextButton -> onToolbarButtonClick()
        }
    }

    open fun onToolbarButtonClick() {
        (current() as? ToolbarFragment)?.onToolbarButtonClicked()
    }

    /**
     * Unlike doFinish, this checks allowedToFinish first.
     */
    open fun close() {
        if (allowedToFinish()) {
            doFinish()
        }
    }

    open fun allowedToFinish(): Boolean = true

    fun current(): Fragment? {
        return supportFragmentManager.findFragmentById(R.id.container)
    }

    override fun onBackPressed() {
        // With backClearsContext true, one entry gives 1 < 2, so the activity finishes instead of
        // popping back to the screen before the first append. With false, one entry pops, and only
        // zero entries finish.
        if (supportFragmentManager.backStackEntryCount < if (backClearsContext) 2 else 1) {
            willFinish()
            finish()
        } else {
            super.onBackPressed()
        }
    }

    fun doFinish() {
        willFinish()
        finish()
    }

    fun append(fragment: Fragment) {
        insert(fragment, true)
    }

    fun replace(fragment: Fragment) {
        insert(fragment, false)
    }

    /**
     * The keyboard is hidden before the swap. firstFragment is read before the transaction, so it
     * reflects whether the container was empty.
     */
    private fun insert(fragment: Fragment, append: Boolean) {
        KeyboardUtil.hideKeyboard(this)
        val firstFragment = !hasFragments()
        val inAnim = if (firstFragment) R.animator.fade_in else R.animator.slide_in_left
        val outAnim = if (firstFragment) {
            if (append) {
                R.animator.fade_out
            } else {
                R.animator.slide_in_right
            }
        } else R.animator.slide_in_right
        if (!append) {
            // Pops every entry synchronously before the new transaction, so the new fragment
            // becomes the root and a later back press finishes the activity.
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        // The arguments are enter, exit, pop enter and pop exit. The fade animations are used only
        // when the container was empty.
        val fragmentTransaction = supportFragmentManager.beginTransaction().setCustomAnimations(
            inAnim,
            R.animator.slide_out_left,
            R.animator.slide_out_right,
            outAnim,
        ).replace(R.id.container, fragment)
        if (append) fragmentTransaction.addToBackStack(fragment.toString())
        // Allows committing after state is saved, at the risk of losing this transaction if the
        // activity is later restored.
        fragmentTransaction.commitAllowingStateLoss()
        onNewFragment(fragment)
    }

    fun hasFragments() = current() != null

    fun updateNextButton() {
        binding.nextButton.typeface = appFont.bold
        updateNextButton(hasFragments(), language.getString("next"))
    }

    /**
     * Text is set only when showing; canGoNext sets the enabled state either way.
     */
    fun updateNextButton(show: Boolean, text: String?, config: BottomButtonConfig? = null) {
        if (show) {
            binding.nextButtonLayout.visibility = View.VISIBLE
            binding.bottomGradient.visibility = View.VISIBLE
            binding.nextButton.text = text
        } else {
            binding.nextButtonLayout.visibility = View.GONE
            binding.bottomGradient.visibility = View.GONE
        }
        binding.nextButton.isEnabled = canGoNext()
        // A null config or a null hasArrow both count as true and select the arrow background.
        if (config?.hasArrow != false) {
            binding.nextButton.background = dynamicDrawable.nextButtonBg()
        } else {
            binding.nextButton.background = dynamicDrawable.primaryButtonBg()
        }

        config?.imageName?.let { imageName ->
            val nextButtonImage = AppCompatResources.getDrawable(this, ImageUtil.getImageResource(context = this, resName = imageName))
            if (nextButtonImage != null) {
                val lineHeight = binding.nextButton.lineHeight
                // The image is sized as a square with the button's line height so it lines up with
                // the text.
                nextButtonImage.setBounds(0, 0, lineHeight, binding.nextButton.lineHeight)
                val span = ImageSpan(nextButtonImage, ImageSpan.ALIGN_BOTTOM)

                when (config.imageSide) {
                    "left" -> {
                        // The two added spaces leave one character for the image span (index 0 to
                        // 1) and one as a gap. "Next" becomes "  Next".
                        val spannableString = SpannableStringBuilder("  ${binding.nextButton.text}")
                        spannableString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                        binding.nextButton.text = spannableString
                    }
                    "right" -> {
                        val text = "${binding.nextButton.text}  "
                        val spannableString = SpannableStringBuilder(text)
                        // "Next" becomes "Next  " of length 6, and the span covers index 5 to 6.
                        // Any imageSide other than left or right leaves the text unchanged.
                        spannableString.setSpan(span, text.length - 1, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        binding.nextButton.text = spannableString
                    }
                }
            }
        }
    }

    companion object {
        private const val TAG_DIALOG_ERROR = "error"
    }

    override fun hasBottomNavigation(): Boolean = false

    /**
     * Read through binding, so it is only usable after onCreate has run.
     */
    override val topView: View get() = binding.edgeToEdgeTopView
}

/*
 * Hosts one ScreenFragment built from whichever extra the launch intent carries: a resource string
 * with an optional reload flag, a RawScreen parcelable or a serialized HttpCall. The companion
 * builders write these extras and onCreate reads them back under the same keys. The activity also
 * implements toolbar, edge-to-edge and dialog callbacks, moving the content's top anchor between
 * the toolbar divider and the edge-to-edge top view, and it can block back navigation.
 */
package se.caldevio.android.kotlin.screen

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.constraintlayout.widget.ConstraintSet

import se.caldevio.android.R
import se.caldevio.android.databinding.ActivityScreenBinding
import se.caldevio.android.kotlin.activity.NavigationActivity
import se.caldevio.android.kotlin.common.network.HttpCall
import se.caldevio.android.kotlin.common.ui.EdgeToEdgeListener
import se.caldevio.android.kotlin.common.ui.ToolbarListener
import se.caldevio.android.kotlin.common.ui.ToolbarStyleListener
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.screen.model.RawScreen
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

class ScreenActivity : NavigationActivity(), SimpleDialogFragment.Listener, ToolbarStyleListener, ToolbarListener, EdgeToEdgeListener {

    companion object {
        private const val ARG_RESOURCE = "r"
        private const val ARG_RAW = "raw"
        private const val ARG_HTTP_CALL = "http-call"
        private const val ARG_RELOAD = "re"
        private const val TAG_FRAGMENT = "s"

        /**
         * Without this overload, the reload flag is absent and onCreate reads it as false.
         */
        fun intent(context: Context, resource: String, reloadOnShow: Boolean): Intent =
            intent(context, resource).apply { putExtra(ARG_RELOAD, reloadOnShow) }

        fun intent(context: Context, resource: String): Intent =
            Intent(context, ScreenActivity::class.java).apply { putExtra(ARG_RESOURCE, resource) }

        fun intent(context: Context, raw: RawScreen): Intent =
            Intent(context, ScreenActivity::class.java).apply { putExtra(ARG_RAW, raw) }

        fun intent(context: Context, httpCall: HttpCall): Intent =
            Intent(context, ScreenActivity::class.java).apply { putExtra(ARG_HTTP_CALL, httpCall) }
    }

    /**
     * When backIsLocked is true, onBackPressed ignores the back press.
     */
    override var backClearsContext 	    = false
    var backIsLocked 	        = false

    private lateinit var binding: ActivityScreenBinding

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // binding is lateinit and is assigned in setupView, so it must be set before this point or
        // the access throws.
        with(binding) {
            progressBar.indeterminateTintList = ColorStateList.valueOf(ColorReference.primary)
            progressBar.contentDescription = language.getString("loading")
        }

        // Fragments are added only on first creation, because after recreation the framework
        // restores the fragment it already has. Each extra that is present triggers its own
        // replace, in this order. Each builder sets only one extra.
        if (savedInstanceState == null) {
            intent.getStringExtra(ARG_RESOURCE)?.run {
                intent.getBooleanExtra(ARG_RELOAD, false).let {
                    replace(ScreenFragment.create(this, it))
                }
            }
            intent.getParcelableExtra<RawScreen>(ARG_RAW)?.run {
                replace(ScreenFragment.create(this))
            }
            (intent.getSerializableExtra(ARG_HTTP_CALL) as? HttpCall)?.run {
                replace(ScreenFragment.create(this))
            }
        }

        adjustEdgeToEdge()
    }

    override fun onBackPressed() {
        if (!backIsLocked) super.onBackPressed()
    }

    override fun setupView() {
        binding = ActivityScreenBinding.inflate(layoutInflater)

        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        title = ""
    }

    /**
     * Only a positive answer to "sfe" retries. "rae" and any other tag are ignored.
     */
    override fun onSimpleDialogResult(tag: String, positive: Boolean) {
        when (tag) {
            "sfe" -> if (positive) retry()
            // Nothing to do for this dialog's result
            "rae" -> {}
        }
    }

    private fun retry() {
        // Returns quietly if the current fragment is missing or is not a ScreenFragment.
        val fragment = (current() as? ScreenFragment) ?: return
        fragment.reload()
    }

    override fun setToolbarColor(integer: Int?) {
        // A null colour falls back to separate resource colours for the toolbar and the divider. A
        // non-null colour is applied to both.
        binding.toolbar.setBackgroundColor(integer ?: getColor(R.color.screen_default_background_color))
        binding.toolbarDivider.setBackgroundColor(integer ?: getColor(R.color.screen_toolbar_divider_color))
    }

    override fun isToolbarVisible(): Boolean = supportActionBar?.isShowing ?: false

    override fun onTransparentToolbarNeeded() {
        // Cloning keeps all existing constraints. Only the container's top is reattached, here to
        // the bottom of the edge-to-edge top view, so content can sit under a transparent toolbar.
        val set = ConstraintSet()
        set.clone(binding.activityMain)
        set.connect(binding.container.id, ConstraintSet.TOP, binding.edgeToEdgeTopView.id, ConstraintSet.BOTTOM)
        set.applyTo(binding.activityMain)

        binding.toolbarDivider.gone()
    }

    override fun resetToolbar() {
        // Undoes onTransparentToolbarNeeded by anchoring the container below the divider again and
        // showing the divider.
        val set = ConstraintSet()
        set.clone(binding.activityMain)
        set.connect(binding.container.id, ConstraintSet.TOP, binding.toolbarDivider.id, ConstraintSet.BOTTOM)
        set.applyTo(binding.activityMain)

        binding.toolbarDivider.visible()
    }

    // Clears focus and hides the keyboard when touching outside the focused text field
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            currentFocus?.also {
                if (it is EditText) {
                    val outRect = Rect()
                    it.getGlobalVisibleRect(outRect)

                    // The raw event coordinates are screen-based, so they are compared with the
                    // field's global visible rect rather than its local bounds.
                    if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                        it.clearFocus()
                        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
                    }
                }
            }
        }
        // The event is always passed on, so a tap outside the field still reaches the view under
        // it.
        return super.dispatchTouchEvent(event)
    }

    override val topView: View get() = binding.edgeToEdgeTopView

    override fun hasBottomNavigation(): Boolean = false
}

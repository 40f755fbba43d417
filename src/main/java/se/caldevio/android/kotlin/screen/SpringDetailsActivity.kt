/*
 * Full-screen activity without toolbar or bottom navigation that shows a single ScreenFragment for
 * the resource path passed in its intent, with a close button that finishes it.
 */
package se.caldevio.android.kotlin.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import se.caldevio.android.R
import se.caldevio.android.databinding.ActivitySpringDetailsBinding
import se.caldevio.android.kotlin.activity.HeartBeatActivity
import se.caldevio.android.kotlin.common.ui.EdgeToEdgeListener
import se.caldevio.android.kotlin.common.ui.ToolbarListener
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

class SpringDetailsActivity : HeartBeatActivity(), ToolbarListener, EdgeToEdgeListener {

    private lateinit var binding: ActivitySpringDetailsBinding

    override fun adjustEdgeToEdge() {
        super.adjustEdgeToEdge()
    }

    override val topView: View get() = binding.edgeToEdgeTopView

    override fun hasBottomNavigation(): Boolean = false

    companion object {
        private const val TAG_FRAGMENT = "F"
        private const val ARG_RESOURCE = "resource"

        /**
         * Builds the launch intent; the resource string is the only extra onCreate reads.
         */
        fun intent(context: Context, resource: String): Intent {
            return Intent(context, SpringDetailsActivity::class.java).apply {
                putExtra(ARG_RESOURCE, resource)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySpringDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The close button's accessibility label comes from the localized strings.
        binding.closeButton.contentDescription =
            language.getString("close")
        binding.closeButton.setOnClickListener {
            finish()
        }

        // Without a resource extra, no fragment is added and adjustEdgeToEdge is not called.
        intent.extras?.let { extras ->
            extras.getString(ARG_RESOURCE)?.let { resource ->
                if (supportFragmentManager.findFragmentByTag(TAG_FRAGMENT) == null) {
                    val fragment = ScreenFragment.create(resource)
                    supportFragmentManager.beginTransaction().add(R.id.container, fragment, TAG_FRAGMENT).commit()
                }
                adjustEdgeToEdge()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A child returning result code 11255 for request 11254 closes this activity as well, and
        // that result is not passed to super.
        if (requestCode == 11254) {
            if (resultCode == 11255) {
                finish()
                return
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Toolbar callbacks are no-ops, since isToolbarVisible reports no toolbar.
     */
    override fun onTransparentToolbarNeeded() = Unit

    override fun resetToolbar() = Unit

    override fun isToolbarVisible(): Boolean = false
}

package se.caldevio.android.kotlin.screen.playground

import android.content.Context
import android.content.Intent
import android.os.Bundle
import se.caldevio.android.kotlin.activity.NavigationActivity
import se.caldevio.android.kotlin.screen.model.RawScreen
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment

/**
 * Shows a screen written by hand (the playground file) to try out screen JSON without a server.
 * Opening the playground again while it is on top (single top) shows the new content in place.
 */
class PlaygroundScreenActivity : NavigationActivity() {

    companion object {
        private const val ARG_SCREEN = "screen"

        fun intent(activity: Context, screen: RawScreen): Intent =
            Intent(activity, PlaygroundScreenActivity::class.java).apply { putExtra(ARG_SCREEN, screen) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps its restored fragment.
        if (savedInstanceState == null) show(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        show(intent)
    }

    @Suppress("DEPRECATION")
    private fun show(intent: Intent) {
        intent.getParcelableExtra<RawScreen>(ARG_SCREEN)?.let { replace(ScreenFragment.create(it)) }
    }
}

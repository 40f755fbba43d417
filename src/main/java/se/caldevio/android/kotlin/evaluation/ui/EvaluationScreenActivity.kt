/*
 * Opens the evaluation screen for a path: intent() stores the path and a reload flag as extras,
 * and onCreate reads them back to place an EvaluationScreenFragment over the whole content area on
 * first creation only.
 */
package se.caldevio.android.kotlin.evaluation.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import se.caldevio.android.kotlin.common.ui.BaseActivity

/**
 * Hosts the evaluation screen (after a meeting) loaded from its path.
 */
class EvaluationScreenActivity : BaseActivity() {

    companion object {
        private const val ARG_PATH = "path"
        private const val ARG_RELOAD = "reload"

        /**
         * A null context is passed straight to Intent; a missing reload extra is later read as
         * false.
         */
        fun intent(context: Context?, path: String, reloadOnShow: Boolean = false): Intent =
            Intent(context, EvaluationScreenActivity::class.java)
                .putExtra(ARG_PATH, path)
                .putExtra(ARG_RELOAD, reloadOnShow)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity keeps the fragment the fragment manager restored.
        if (savedInstanceState == null) {
            // With no path there is nothing to load, so the activity closes at once; finish()
            // returns Unit, which lets it stand as the return value.
            val path = intent.getStringExtra(ARG_PATH) ?: return finish()
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, EvaluationScreenFragment.create(path, intent.getBooleanExtra(ARG_RELOAD, false)))
                .commit()
        }
    }
}

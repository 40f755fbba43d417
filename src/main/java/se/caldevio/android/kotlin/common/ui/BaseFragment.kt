package se.caldevio.android.kotlin.common.ui

import android.content.Intent
import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.koin.android.ext.android.inject
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.res.drawable.DynamicDrawable
import se.caldevio.android.kotlin.screen.NewIntentViewModel
import se.caldevio.android.kotlin.util.Language

/**
 * Base of the app's fragments: branding, subscriptions tied to the fragment, the activity's new
 * intents, and transitions that can be switched off.
 */
open class BaseFragment : Fragment() {

    @Suppress("PropertyName")
    val TAG: String = javaClass.simpleName

    protected val appFont: AppFont by inject()
    protected val dynamicDrawable: DynamicDrawable by inject()
    protected val language: Language by inject()

    /**
     * Disposed when the fragment is destroyed, so work started on resume or from a result still
     * delivers while the fragment is only paused.
     */
    protected val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewModelProvider(requireActivity()).get(NewIntentViewModel::class.java).intent.observe(this) {
            onNewActivityIntent(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    /**
     * The activity's launch intent and every later one it gets. A fragment created later gets the
     * latest intent when it starts. By default the intent is ignored.
     */
    open fun onNewActivityIntent(intent: Intent) {
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        if (animationsDisabled) {
            // A zero-length animation also keeps the transaction's animator from running.
            return AlphaAnimation(1f, 1f).apply { duration = 0 }
        }
        return super.onCreateAnimation(transit, enter, nextAnim)
    }

    companion object {
        /**
         * Set while the host pops its whole back stack, so the fragments go without transitions.
         */
        var animationsDisabled = false
    }
}

/*
 * Shows a countdown dialog that cannot be cancelled and tells an idle user how many seconds
 * remain, then reports the outcome to the hosting activity. The seconds left live in the
 * arguments: show sets the start value, the timer started in onStart rewrites it on each tick, and
 * onCreateDialog reads it, so a recreated dialog resumes from the last second shown. The timer
 * runs only between onStart and onStop.
 */
package se.caldevio.android.kotlin.dialog

import android.app.Dialog
import android.os.Bundle
import android.os.CountDownTimer
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import org.koin.android.ext.android.inject
import se.caldevio.android.kotlin.util.Language

/**
 * Warns an idle user that the app logs out after a countdown. Staying dismisses it
 * ([Listener.onDismiss]); when the countdown runs out, the activity (a [Listener]) logs out
 * ([Listener.onCountdownDone]).
 */
class AutoLogoutDialogFragment : DialogFragment() {

    interface Listener {
        fun onCountdownDone()
        fun onDismiss()
    }

    companion object {
        const val TAG = "AutoLogoutDialogFragment"
        private const val COUNTDOWN = "countdown"

        /**
         * [countdown] in seconds.
         */
        fun show(manager: FragmentManager, countdown: Long): AutoLogoutDialogFragment {
            val dialog = AutoLogoutDialogFragment()
            dialog.arguments = Bundle().apply { putLong(COUNTDOWN, countdown) }
            dialog.show(manager, TAG)
            return dialog
        }
    }

    private val language: Language by inject()
    private var timer: CountDownTimer? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back and outside taps do nothing, so the only ways out are the stay button or the
        // countdown running out.
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(language.getString("auto_logout_title"))
            .setMessage(message(requireArguments().getLong(COUNTDOWN)))
            .setPositiveButton(language.getString("auto_logout_stay")) { _, _ -> listener()?.onDismiss() }
            .create()
    }

    override fun onStart() {
        super.onStart()
        val seconds = requireArguments().getLong(COUNTDOWN)
        // Ticks once a second over the whole countdown; for example, 30 s gives 30000 ms.
        timer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up, so the first tick of a 30 s countdown, at about 29990 ms, still shows
                // 30, and the last tick shows 1 rather than 0.
                val left = (millisUntilFinished + 999) / 1000
                requireArguments().putLong(COUNTDOWN, left)
                (dialog as? AlertDialog)?.setMessage(message(left))
            }

            // The activity hears first, then the dialog goes; allowing state loss avoids the
            // exception dismiss throws if state has already been saved.
            override fun onFinish() {
                listener()?.onCountdownDone()
                dismissAllowingStateLoss()
            }
        }.start()
    }

    override fun onStop() {
        // Cancelled while stopped, so no tick updates a hidden dialog; onStart restarts from the
        // stored seconds.
        timer?.cancel()
        timer = null
        super.onStop()
    }

    /**
     * The server text with "%d" for the seconds left.
     */
    private fun message(secondsLeft: Long): String =
        language.getString("auto_logout_message").replace("%d", secondsLeft.toString())

    /**
     * Null when the fragment is detached or the activity is not a Listener; the outcome is then
     * dropped.
     */
    private fun listener(): Listener? = activity as? Listener
}

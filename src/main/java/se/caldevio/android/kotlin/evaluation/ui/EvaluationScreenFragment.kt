/*
 * Runs the evaluation screen on top of ScreenFragment with its own view model, closing the
 * activity on a Finish state and turning StoreReview actions into a confirmation dialog. The
 * dialog answers through its target fragment's onActivityResult with STORE_REVIEW_REQUEST_CODE. If
 * the "store_review_opened" extra is present, the store was opened and the app relaunch waits
 * until this fragment resumes again. Otherwise the relaunch happens at once.
 */
package se.caldevio.android.kotlin.evaluation.ui

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import se.caldevio.android.helpers.LogHelper
import se.caldevio.android.kotlin.AppManager
import se.caldevio.android.kotlin.screen.ActionViewModel
import se.caldevio.android.kotlin.screen.event.Finish
import se.caldevio.android.kotlin.screen.event.ViewState
import se.caldevio.android.kotlin.screen.model.action.ActionType
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenFragment
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenViewModel
import se.caldevio.android.utils.Language

class EvaluationScreenFragment : ScreenFragment() {

    /**
     * create stores resource and reloadOnShow under these argument keys.
     */
    companion object {
        const val RESOURCE = "res"
        const val RELOAD = "rel"
        const val TAG_DIALOG_ERROR = "sfe"

        /**
         * Arguments go in a Bundle so they survive the system recreating the fragment;
         * reloadOnShow defaults to false.
         */
        fun create(resource: String, reloadOnShow: Boolean = false): EvaluationScreenFragment {
            val screenFragment = EvaluationScreenFragment()
            val bundle = Bundle()
            bundle.putString(RESOURCE, resource)
            bundle.putBoolean(RELOAD, reloadOnShow)
            screenFragment.arguments = bundle
            return screenFragment
        }
    }

    /**
     * Set only when the dialog reports that the store was opened. Nothing resets it, so from then
     * on every onResume relaunches the app.
     */
    private var reviewOpened = false

    override fun instantiateViewModel(): ScreenViewModel {
        // ViewModelProviders scopes the view model to this fragment, so it survives configuration
        // changes.
        return ViewModelProviders.of(this).get(EvaluationScreenViewModel::class.java)
    }

    override fun updateState(state: ViewState) {
        // When the fragment is detached, activity is null and a Finish state does nothing.
        if (state is Finish) {
            activity?.finish()
        } else {
            super.updateState(state)
        }
    }

    override fun onResume() {
        // The relaunch runs before super.onResume, on the first resume after the store was opened,
        // such as when the user comes back from it.
        if (reviewOpened) AppManager.get().relaunch()
        super.onResume()
    }

    override fun handleScreenState(screenState: ActionViewModel.ScreenState) {
        // The view model posts StoreReview for a store_review url, and here that opens the dialog
        // instead of the base handling.
        if (screenState.action == ActionType.StoreReview) {
            StoreReviewDialog.show(this)
        } else {
            super.handleScreenState(screenState)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // With the extra, only remember it and relaunch on the next resume. Without it (No button,
        // dismissal, or a failed store launch), relaunch now. Other request codes only reach
        // super.
        if (requestCode == STORE_REVIEW_REQUEST_CODE) {
            // A null data or extras is not equal to true, so it takes the immediate-relaunch
            // branch.
            if (data?.extras?.getBoolean("store_review_opened") == true) {
                reviewOpened = true
            } else {
                AppManager.get().relaunch()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Asks whether to rate the app in the store and reports the answer to its target fragment as a
     * direct onActivityResult call.
     */
    class StoreReviewDialog : DialogFragment() {

        /**
         * Keeps onDismiss from sending a second result after a button has already reported.
         */
        private var storeReviewOpened = false

        companion object {
            private const val TAG = "store_review_dialog"

            /**
             * Does nothing if the fragment is null or not attached to an AppCompatActivity.
             * setTargetFragment gives the dialog targetFragment and targetRequestCode for its
             * results.
             */
            fun show(fragment: Fragment?) {
                val activity = fragment?.activity as? AppCompatActivity
                if (activity != null) {
                    val dialog = StoreReviewDialog()
                    dialog.setTargetFragment(fragment, STORE_REVIEW_REQUEST_CODE)
                    dialog.show(activity.supportFragmentManager, TAG)
                }
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            return AlertDialog.Builder(activity)
                    .setTitle(Language.getString("rate_google_play_title"))
                    .setMessage(Language.getString("rate_google_play_info"))
                    .setPositiveButton(Language.getString("rate_google_play_yes")) { _, _ ->
                        storeReviewOpened = true
                        startGooglePlay()
                        // The extra tells the fragment that the store was launched, so it defers
                        // the relaunch to its next onResume.
                        val intent = Intent().apply { putExtras(Bundle().apply { putBoolean("store_review_opened", true) }) }
                        // The call skips the framework's result delivery. If the target fragment
                        // is gone, the result is dropped.
                        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, intent)
                    }
                    .setNegativeButton(Language.getString("rate_google_play_no")) { _, _ ->
                        storeReviewOpened = true
                        // An empty Intent has no extra, so the fragment relaunches immediately.
                        returnToTarget()
                        dismiss()
                    }
                    .create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            // Covers closing without a button, such as a back press, by reporting an empty result.
            if (!storeReviewOpened) returnToTarget()
            super.onDismiss(dialog)
        }

        @Suppress("DEPRECATION")
        private fun startGooglePlay() {
            // Without a context, no store is opened and no result is sent from here.
            context?.let {
                try {
                    val packageName = it.packageName
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                    val pm = it.packageManager
                    var foundApp = false
                    // Pins the market intent to the Play Store package's activity, so no other app
                    // that handles market URIs receives it.
                    for (info in pm.queryIntentActivities(intent, 0)) {
                        if (info.activityInfo.applicationInfo.packageName == "com.android.vending") {
                            val activityInfo = info.activityInfo
                            val componentName = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)
                            // These flags start the store in a task separate from this app,
                            // resetting that task if needed and clearing activities above the
                            // target.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            intent.component = componentName
                            startActivity(intent)
                            foundApp = true
                            break
                        }
                    }
                    // Falls back to the store's web page when no Play Store activity matched.
                    if (!foundApp) {
                        val webIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                        startActivity(webIntent)
                    }
                } catch (err: Throwable) {
                    returnToTarget()
                    LogHelper.e(TAG, err.message, err)
                }
            }
        }

        /**
         * The empty Intent carries no extra, so the fragment treats it as the store not having
         * been opened.
         */
        private fun returnToTarget() {
            targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, Intent())
        }

    }

}

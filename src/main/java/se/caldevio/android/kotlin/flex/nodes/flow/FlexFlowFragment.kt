/*
 * Runs a multi-step flow inside a flex screen. It asks FlowManager to load the flow named by the
 * flex data and receives FlowEvents on the main thread. Each event becomes loading, error or
 * navigation changes, plus a new child step fragment pushed onto the child back stack. The child
 * FlowFragment reports back through the listener callbacks, which drive the shared bottom next
 * button, and didFinish starts another load for the following step. The view binding exists only
 * between onCreateView and onDestroyView, while FlowManager is cleared only when the whole
 * fragment is destroyed.
 */
package se.caldevio.android.kotlin.flex.nodes.flow

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.android.ext.android.inject

import se.caldevio.android.R
import se.caldevio.android.databinding.FragmentFlexFlowBinding
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.style.base.applyCustomStyle
import se.caldevio.android.kotlin.dynamicbranding.style.button.KryButtonStyle
import se.caldevio.android.kotlin.extension.applyBottomNavigationInsetToViewAsMargin
import se.caldevio.android.kotlin.extension.gone
import se.caldevio.android.kotlin.extension.visible
import se.caldevio.android.kotlin.flex.ActionBarBackBehaviour
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.flex.FlexFragment
import se.caldevio.android.kotlin.flex.models.FlexFlowNode
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexNode
import se.caldevio.android.kotlin.flow.FlowEvent
import se.caldevio.android.kotlin.flow.FlowManager
import se.caldevio.android.kotlin.flow.FlowState
import se.caldevio.android.kotlin.flow.steps.BottomButtonConfig
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.PrimaryActionBottomButton
import se.caldevio.android.kotlin.flow.steps.PrimaryActionNavigationButton
import se.caldevio.android.kotlin.flow.steps.PrimaryActionNone
import se.caldevio.android.kotlin.flow.steps.PrimaryActionStyle
import se.caldevio.android.kotlin.flow.steps.form.ui.FormFlowFragment
import se.caldevio.android.kotlin.flow.ui.FlowFragment
import se.caldevio.android.kotlin.flow.ui.FlowFragmentListener
import se.caldevio.android.kotlin.tracker.SnowplowTracker
import se.caldevio.android.kotlin.util.KeyboardUtil
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.image.ImageUtil

class FlexFlowFragment : FlexFragment<FlexFragmentData.Flow>(), FlowFragmentListener, SimpleDialogFragment.Listener,
    FormFlowFragment.FormFlowListener {

    private var _binding: FragmentFlexFlowBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so any callback that touches the
     * button must run while the view exists.
     */
    private val binding get() = _binding!!

    /**
     * The current step is whatever fragment sits in the container; this is null when the container
     * is empty or holds something other than a FlowFragment.
     */
    private val flowFragment: FlowFragment?
        get() = childFragmentManager.findFragmentById(R.id.flex_flow_container) as? FlowFragment

    override fun onResume() {
        super.onResume()
        // Loads only when no step has been pushed yet, so coming back to a screen that already
        // shows steps keeps them instead of reloading.
        if (!hasFragments()) {
            load(flexContext)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs in onDestroy rather than onDestroyView, so the FlowManager singleton keeps its
        // state across view recreation and is cleared only when this fragment goes away.
        FlowManager.get().clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentFlexFlowBinding.inflate(inflater, container, false)
        val view = binding.root

        binding.flexFlowNextButton.applyCustomStyle(KryButtonStyle.Next)
        binding.flexFlowDivider.setBackgroundColor(ColorReference.dividerLine)

        binding.flexFlowBottomButtonContainer.requestApplyInsets()
        binding.flexFlowBottomButtonContainer.applyBottomNavigationInsetToViewAsMargin()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view is not held; later binding access throws.
        _binding = null
    }

    override fun onBackPressed(): Boolean {
        // Pops only when more than one step is stacked; with zero or one entry it returns false
        // and the host handles back. For example, 3 entries pop to 2 and the back arrow stays,
        // while 2 entries pop to 1 and the back behaviour resets to DEFAULT.
        if (hasFragments() && !isFirstFragment()) {
            // The immediate pop makes the count checked on the next line already reflect the
            // removed step.
            childFragmentManager.popBackStackImmediate()
            if (isFirstFragment()) {
                flexViewModel?.setActionBarBackBehaviour(ActionBarBackBehaviour.DEFAULT)
            }
            return true
        }
        return false
    }

    override fun onNewNode(node: FlexNode) {
        super.onNewNode(node)
        if (node is FlexFlowNode) {
            if (node.call != flexData.call) {
                // Stores the node's call so that later loads and retries send the new call to
                // FlowManager.
                flexData.call = node.call
            }
            flexViewModel?.loadConfig(node.call)
        } else {
            RemoteLog.e(TAG, "Unwind action targets a node that has a different type")
        }
    }

    private fun load(flexContext: FlexContext) {
        // Tells FlowManager which step is showing; it is null on the first load, before any step
        // is in the container.
        val currentStepId = flowFragment?.stepId
        val disposable = FlowManager.get()
            .load(flexData.flowId, currentStepId, flexData.call, flexContext)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onFlowEvent(it)
            }, {
                RemoteLog.e(TAG, it.message, it)
            })
        // Added to the inherited composite so the subscription can be disposed with the fragment.
        compositeDisposable.add(disposable)
    }

    private fun showLoading() {
        binding.flexFlowNextButton.isEnabled = false
        flexViewModel?.showLoading()
    }

    private fun hideLoading() {
        // Re-enables the button only if the current step says it is ready; with no step it stays
        // disabled.
        binding.flexFlowNextButton.isEnabled = flowFragment?.ready ?: false
        flexViewModel?.hideLoading()
    }

    private fun onFlowEvent(event: FlowEvent) {
        // Events for other flow ids are ignored, since FlowManager is a shared singleton.
        if (flexData.flowId == event.flowId) {
            // The state is applied before the step, so loading or error UI is settled before a new
            // fragment is inserted.
            onNewState(event.state)
            event.step?.let {
                onNewStep(it)
            }
        }
    }

    private fun onNewState(state: FlowState) {
        when (state) {
            is FlowState.IDLE -> hideLoading()
            is FlowState.LOADING -> showLoading()
            is FlowState.ERROR -> onFlowStepError()
            is FlowState.COMPLETED -> {
                // A completed flow hands its navigation to the view model; without one it only
                // logs and the screen stays as it is.
                state.navigation?.let {
                    flexViewModel?.handleNavigation(it)
                } ?: RemoteLog.e(TAG, "FlexFlow with null finish navigation")
            }
        }
    }

    private fun onNewStep(step: FlowStep) {
        val fragment = step.fragment()
        // Compares step ids so that re-emitting the step already shown does not push a duplicate,
        // reanimate or re-track it.
        if (flowFragment?.stepId != (fragment as? FlowFragment)?.stepId) {
            insert(fragment)
            // commitAllowingStateLoss schedules the transaction, so the count read in
            // updateActionBar normally still excludes this step: the first step gets DEFAULT,
            // later ones SHOW.
            updateActionBar(step)
            step.snowplowEvent?.let {
                SnowplowTracker.get().track(it)
            }
        }
    }

    private fun onFlowStepError() {
        hideLoading()
        // The dialog is tagged so that onSimpleDialogResult retries the load when the positive
        // button is pressed.
        SimpleDialogFragment.show(
            childFragmentManager, TAG_DIALOG_FLOW_ERROR,
            language.getString("no_connection_title"),
            language.getString("no_connection_message"),
            language.getString("try_again"),
            language.getString("cancel")
        )
    }

    private fun updateActionBar(step: FlowStep) {
        flexViewModel?.setActionBarBackBehaviour(
            if (!hasFragments()) ActionBarBackBehaviour.DEFAULT else ActionBarBackBehaviour.SHOW
        )
        flexViewModel?.setActionBarTitle(step.title)
    }

    private fun updateNextButton(fragment: Fragment) {
        // Returns without changes when the fragment is not a FlowFragment or its step has no
        // action style.
        val actionStyle: PrimaryActionStyle = (fragment as? FlowFragment)?.step?.actionStyle ?: return
        // Only the bottom-button style shows the shared button; the navigation-button and none
        // styles both hide it.
        when (actionStyle) {
            is PrimaryActionNavigationButton -> updateNextButton(false, null, fragment = fragment as FlowFragment)
            is PrimaryActionBottomButton -> updateNextButton(
                true,
                actionStyle.config.title,
                actionStyle.config,
                fragment as FlowFragment
            )
            is PrimaryActionNone -> updateNextButton(false, null, fragment = fragment as FlowFragment)
        }
    }

    private fun updateNextButton(show: Boolean, text: String?, config: BottomButtonConfig? = null, fragment: FlowFragment) {
        if (show) {
            binding.flexFlowBottomButtonContainer.visible()
            binding.flexFlowBottomGradient.visible()
            binding.flexFlowNextButton.text = text
            // The listener is replaced on every update, so a click always reaches the fragment
            // that last reported.
            binding.flexFlowNextButton.setOnClickListener { fragment.performPrimaryAction() }
        } else {
            binding.flexFlowBottomButtonContainer.gone()
            binding.flexFlowBottomGradient.gone()
        }
        // The enabled state follows ready even when the container is hidden.
        binding.flexFlowNextButton.isEnabled = fragment.ready
        // The arrowless background is used only when hasArrow is explicitly false; null config,
        // null hasArrow or true all get the next-button background.
        if (config?.hasArrow != null && !config.hasArrow) {
            binding.flexFlowNextButton.background = dynamicDrawable.primaryButtonBg()
        } else {
            binding.flexFlowNextButton.background = dynamicDrawable.nextButtonBg()
        }
        config?.let {
            // The context is checked because a detached fragment has none.
            if ((config.imageName != null) && (context != null)) {
                val icon = AppCompatResources.getDrawable(
                    context!!,
                    ImageUtil.getImageResource(context!!, config.imageName)
                )
                if (icon != null) {
                    // Sizes the icon to a square of one text line height so it sits inside the
                    // button text.
                    icon.setBounds(
                        0,
                        0,
                        binding.flexFlowNextButton.lineHeight,
                        binding.flexFlowNextButton.lineHeight
                    )
                    val imageSpan = ImageSpan(icon, ImageSpan.ALIGN_BOTTOM)
                    // The icon replaces one of the two padding spaces added next to the text
                    if (config.imageSide == "left") {
                        // For text "Next" the builder holds "  Next"; the span covers index 0,
                        // leaving one space between the icon and the text.
                        val ss = SpannableStringBuilder("  ${binding.flexFlowNextButton.text}")
                        ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        binding.flexFlowNextButton.text = ss
                    } else if (config.imageSide == "right") {
                        val textString = "${binding.flexFlowNextButton.text}  "
                        val ss = SpannableStringBuilder(textString)
                        // For "Next" the string is "Next  " with length 6, so the span covers
                        // index 5 and leaves index 4 as the gap. Any other imageSide keeps the
                        // plain text.
                        ss.setSpan(imageSpan, textString.length - 1, textString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        binding.flexFlowNextButton.text = ss
                    }
                }
            }
        }
    }

    override fun onSimpleDialogResult(tag: String, positive: Boolean) {
        when (tag) {
            TAG_DIALOG_FLOW_ERROR -> {
                if (positive) {
                    load(flexContext)
                }
            }
            TAG_DIALOG_FLOW_FINISH -> {
                if (positive) {
                    flexViewModel?.navigateBack()
                }
            }
            else -> flowFragment?.onSimpleDialogResult(tag, positive)
        }
    }

    override fun didUpdate(fragment: FlowFragment) {
        // Mirrors the step's loading state on the shared button and the view model.
        if (fragment.isLoading()) {
            showLoading()
        } else {
            hideLoading()
        }
        updateNextButton(fragment)
    }

    override fun didFinish(fragment: FlowFragment) {
        // Loading again with the current step id lets FlowManager emit the step that follows.
        load(flexContext)
    }

    override fun didResume(fragment: FlowFragment) {
        updateNextButton(fragment)
        // Resets the title on resume, which covers steps revealed by popping, where onNewStep does
        // not run.
        flexViewModel?.setActionBarTitle(fragment.title)
    }

    override fun didChangeReady(fragment: FlowFragment) {
        updateNextButton(fragment)
    }

    override fun handleBack() {
        // The boolean result is ignored; when nothing is popped, the host is not told.
        onBackPressed()
    }

    private fun insert(fragment: Fragment) {
        // Hides the keyboard before the step is swapped so it does not stay over the next step.
        KeyboardUtil.hideKeyboard(activity)

        // The first step fades in and out; later steps slide.
        val enterAnim = if (!hasFragments()) R.animator.fade_in else R.animator.slide_in_left
        val popExitAnim = if (!hasFragments()) R.animator.fade_out else R.animator.slide_in_right

        childFragmentManager
            .beginTransaction()
            .setCustomAnimations(enterAnim, R.animator.slide_out_left, R.animator.slide_out_right, popExitAnim)
            .replace(R.id.flex_flow_container, fragment)
            .addToBackStack(fragment.toString())
            .commitAllowingStateLoss()
        // Asks the activity to rebuild its options menu for the new step.
        activity?.invalidateOptionsMenu()
    }

    private fun hasFragments(): Boolean {
        return childFragmentManager.backStackEntryCount > 0
    }

    private fun isFirstFragment(): Boolean {
        return childFragmentManager.backStackEntryCount == 1
    }

    companion object {

        /**
         * These tags tell the dialogs apart in onSimpleDialogResult, and any other tag is
         * forwarded to the current step.
         */
        private const val TAG_DIALOG_FLOW_ERROR = "t"
        private const val TAG_DIALOG_FLOW_FINISH = "f"

        fun create(data: FlexFragmentData.Flow): FlexFlowFragment {
            return FlexFlowFragment().withArgs(data)
        }
    }

}

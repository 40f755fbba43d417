/*
 * Hosts a survey as a stack of child question fragments driven by SurveyViewModel. onCreateView
 * builds the view model for this fragment, then observes two streams. surveyState drives loading,
 * errors, progress, finishing and the next-button and back-arrow state, while questionData pushes
 * a new question fragment or pops the current one. User input flows back to the view model through
 * the next button, back presses, resume and the QuestionFragment.Interaction callbacks.
 */
package se.caldevio.android.kotlin.survey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import se.caldevio.android.R
import se.caldevio.android.databinding.FragmentSurveyBinding
import se.caldevio.android.kotlin.common.log.RemoteLog
import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.style.base.applyCustomStyle
import se.caldevio.android.kotlin.dynamicbranding.style.button.KryButtonStyle
import se.caldevio.android.kotlin.flex.ActionBarBackBehaviour
import se.caldevio.android.kotlin.flex.FlexFragment
import se.caldevio.android.kotlin.flex.FlexViewModel
import se.caldevio.android.kotlin.flex.models.FlexFragmentData
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment
import se.caldevio.android.kotlin.util.KeyboardUtil

class SurveyFragment : FlexFragment<FlexFragmentData.Survey>(), View.OnClickListener, QuestionFragment.Interaction {

    private lateinit var viewModel: SurveyViewModel

    /**
     * This is non-null only between onCreateView and onDestroyView, and binding throws if read
     * outside that window.
     */
    private var _binding: FragmentSurveyBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSurveyBinding.inflate(inflater, container, false)
        binding.nextButton.applyCustomStyle(KryButtonStyle.Next)
        binding.divider.setBackgroundColor(ColorReference.dividerLine)

        // A ViewModelProvider scoped to this fragment calls the factory only when no
        // SurveyViewModel is stored yet. As a result, flexData.call and flexContext are read on
        // first creation, and the same model is reused when the view is recreated.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return SurveyViewModel(flexData.call, flexContext) as T
            }
        }).get(SurveyViewModel::class.java)

        viewModel.surveyState.observe(viewLifecycleOwner, {
            // Every state except Refresh dismisses the keyboard, so updating the button while the
            // user types does not close it.
            if (it !is SurveyState.Refresh) hideKeyboard()
            when (it) {
                is SurveyState.Idle -> {
                    hideLoading()
                }
                is SurveyState.Loading -> {
                    showLoading()
                }
                is SurveyState.Saving -> {
                    showLoading()
                }
                is SurveyState.Error -> {
                    // A null or empty button text from the state falls back to the localised
                    // cancel label.
                    displayError(title = it.title, message = it.message, buttonText = if (!it.buttonText.isNullOrEmpty()) it.buttonText else language.getString("cancel"))
                }
                is SurveyState.Progress -> {
                    reportProgress(it.value)
                }
                is SurveyState.Finish -> {
                    // When a navigation is present, loading is hidden and navigate is tried first,
                    // and a non-null result ends handling here. A null result, or no navigation at
                    // all, falls through to navigateBack.
                    val navigation = it.navigation
                    if (navigation != null) {
                        hideLoading()
                        navigate(navigation)?.let { return@observe }
                    }
                    flexViewModel?.navigateBack()
                }
                is SurveyState.Refresh -> refreshUI(it)
            }
        })

        viewModel.questionData.observe(viewLifecycleOwner, {
            // FORWARD adds the new question on top of the child back stack built by insert, so
            // BACKWARD can pop it synchronously and reveal the previous question.
            when (it.direction) {
                Direction.FORWARD -> {
                    insert(Question.createFragment(it.question))
                }
                Direction.BACKWARD -> {
                    childFragmentManager.popBackStackImmediate()
                }
            }
        })

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.nextButton.typeface = appFont.semiBold
        binding.nextButton.setOnClickListener(this)
    }


    override fun onBackPressed(): Boolean {
        return viewModel.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        //Update UI when coming from background
        viewModel.refreshUIData()
    }

    /**
     * The value comes back later as SurveyState.Progress, which the observer forwards to
     * reportProgress. Returning true tells the caller the request was taken.
     */
    override fun requestProgress(): Boolean {
        viewModel.reportProgress()
        return true
    }

    /**
     * The id is ignored, and the view model's current question is returned whatever the caller
     * asks for.
     */
    override fun getQuestion(id: String?): Question? {
        return viewModel.getCurrentQuestion()
    }

    override fun handleFlexNavigation(flexNavigation: FlexNavigation?) {
        // A null navigation is only logged with a warning, and nothing is forwarded.
        if (flexNavigation == null) {
            RemoteLog.w("SurveyFragment", "Trying to perform an empty flex navigation")
            return
        }
        flexViewModel?.handleNavigation(flexNavigation)
    }

    /**
     * This shows or hides the whole next-button row. When the row is shown, enablement and label
     * come from the state, and the arrow flag picks the next-style or primary-style background. On
     * the first node the action bar back behaviour is DEFAULT, and otherwise it is SHOW.
     */
    private fun refreshUI(refreshData: SurveyState.Refresh) {
        if (refreshData.showNextButton) {
            with(binding.nextButtonLayout) {
                visibility = View.VISIBLE
            }
            with(binding.nextButton) {
                isEnabled = refreshData.nextButtonEnabled
                text = refreshData.nextButtonText
                if (refreshData.showNextButtonArrow) {
                    background = dynamicDrawable.nextButtonBg()
                } else {
                    background = dynamicDrawable.primaryButtonBg()
                }
            }
        } else {
            with(binding.nextButtonLayout) {
                visibility = View.GONE
            }
        }

        if (refreshData.isFirstNode) {
            flexViewModel?.setActionBarBackBehaviour(ActionBarBackBehaviour.DEFAULT)
        } else {
            flexViewModel?.setActionBarBackBehaviour(ActionBarBackBehaviour.SHOW)
        }
    }


    private fun showLoading() {
        flexViewModel?.showLoading()
    }

    private fun hideLoading() {
        flexViewModel?.hideLoading()
    }

    /**
     * Loading is hidden first so the spinner does not stay behind the dialog, and the fixed tag
     * identifies the dialog in the child fragment manager.
     */
    private fun displayError(title: String, message: String, buttonText: String = language.getString("cancel")) {
        hideLoading()
        SimpleDialogFragment.show(childFragmentManager, "survey_dialog_error", title, message, buttonText)
    }

    private fun hideKeyboard() {
        KeyboardUtil.hideKeyboard(activity)
        // Moving focus to the dummy view takes it away from any text field in the current
        // question.
        binding.dummyFocus.requestFocus()
    }


    /**
     * The first question, inserted while the container is still empty, uses fade animations, and
     * later ones use slide animations. Each insert replaces the container content and is added to
     * the back stack, which is what BACKWARD pops. commitAllowingStateLoss lets the commit run
     * after the state has been saved without throwing.
     */
    private fun insert(fragment: Fragment) {
        val hasFragments = hasFragments()
        val enterLeft = when (hasFragments) {
            true -> R.animator.slide_in_left
            false -> R.animator.fade_in
        }
        val exitRight = when (hasFragments) {
            true -> R.animator.slide_in_right
            false -> R.animator.fade_out
        }
        childFragmentManager.beginTransaction()
                .setCustomAnimations(enterLeft, R.animator.slide_out_left, R.animator.slide_out_right, exitRight)
                .addToBackStack(fragment.toString())
                .replace(R.id.nodeFragment, fragment)
                .commitAllowingStateLoss()
    }

    @Suppress("MemberVisibilityCanBePrivate")
    private fun current(): Fragment? {
        return childFragmentManager.findFragmentById(R.id.nodeFragment)
    }

    /**
     * This is true when the question container currently holds a fragment, which is what switches
     * insert from fade to slide animations.
     */
    private fun hasFragments(): Boolean {
        return current() != null
    }

    companion object{
        fun create(data: FlexFragmentData.Survey) : SurveyFragment{
            return SurveyFragment().apply{
                withArgs<SurveyFragment>(data)
            }
        }
    }

    /**
     * Only the next button registers this listener here, so every click is passed to
     * viewModel.nextQuestion.
     */
    override fun onClick(v: View?) {
        viewModel.nextQuestion()
    }

}

package se.caldevio.android.kotlin.screen.ui.fragment

import android.os.Bundle
import android.view.View
import se.caldevio.android.kotlin.survey.question.model.ScreenQuestion
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment

/**
 * A survey page that is a server screen: the screen its ScreenQuestion carries, read back from the
 * parent survey. It is drawn as given and never reloaded.
 */
class ScreenQuestionFragment : ScreenFragment() {

    override val reloadOnShow = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val question = (parentFragment as? QuestionFragment.Interaction)?.getQuestion() as? ScreenQuestion ?: return
        setupScreen(question.screen)
    }

    companion object {
        fun newInstance(): ScreenQuestionFragment = ScreenQuestionFragment()
    }
}

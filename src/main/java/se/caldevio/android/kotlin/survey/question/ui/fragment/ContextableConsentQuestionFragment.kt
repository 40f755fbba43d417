/*
 * Shows a consent question and writes the user's check state back into it. The base
 * QuestionFragment lays out the rows and calls bindTitle and bindContextableConsent. The view
 * holder then reports back through the Listener methods, which either set checked on the question
 * or open a details dialog.
 */
package se.caldevio.android.kotlin.survey.question.ui.fragment

import se.caldevio.android.kotlin.dialog.SimpleDialogFragment
import se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent.ConsentQuestionInfo
import se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent.ContextableConsentQuestion
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment
import se.caldevio.android.kotlin.survey.question.ui.viewholder.ContextableConsentQuestionViewHolder
import se.caldevio.android.kotlin.survey.question.ui.viewholder.QuestionTitleViewHolder

/**
 * A consent page: the title row, then the consent's sections (view type 200). Checking the box
 * answers the question; a section's info button shows its details in a dialog.
 */
class ContextableConsentQuestionFragment : QuestionFragment(), ContextableConsentQuestionViewHolder.Listener {

    companion object {
        fun newInstance(): QuestionFragment = ContextableConsentQuestionFragment()
    }

    /**
     * This is null when no question is set or when the question is of another type, and then every
     * bind and callback below does nothing.
     */
    private val consentQuestion: ContextableConsentQuestion?
        get() = question as? ContextableConsentQuestion

    override fun bindTitle(holder: QuestionTitleViewHolder) {
        holder.setup(consentQuestion?.title, consentQuestion?.description)
    }

    override fun bindContextableConsent(holder: ContextableConsentQuestionViewHolder, position: Int) {
        val question = consentQuestion ?: return
        holder.setup(question, this)
    }

    override fun onCheckedChanged(checked: Boolean) {
        // Only the model changes, and the list is not rebound here.
        consentQuestion?.checked = checked
    }

    override fun showDetails(consentQuestionInfo: ConsentQuestionInfo?) {
        val info = consentQuestionInfo ?: return
        // A null info shows nothing. The dialog lives in the child fragment manager under the tag
        // consent_details.
        SimpleDialogFragment.show(childFragmentManager, "consent_details", info.title, info.description)
    }
}

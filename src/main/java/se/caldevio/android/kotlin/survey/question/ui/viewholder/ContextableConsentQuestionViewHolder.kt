/*
 * A RecyclerView holder that builds one row per consent entry and sends row events up to a single
 * holder listener. setup clears the container and walks question.consent.content. Checkbox entries
 * become ConsentCheckboxView rows, while group and info entries both become ConsentInfoView rows
 * carrying a title and text. The holder listens to every row it creates: checkbox changes are
 * forwarded as a bare boolean, and info taps are forwarded as showDetails with the row's info.
 */
package se.caldevio.android.kotlin.survey.question.ui.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.databinding.ViewHolderContextableConsentBinding
import se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent.ConsentCheckbox
import se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent.ConsentGroup
import se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent.ConsentInfo
import se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent.ConsentQuestionInfo
import se.caldevio.android.kotlin.survey.question.model.graph.contextableconsent.ContextableConsentQuestion
import se.caldevio.android.kotlin.survey.question.ui.view.ConsentCheckboxView
import se.caldevio.android.kotlin.survey.question.ui.view.ConsentInfoView

class ContextableConsentQuestionViewHolder private constructor(
    val binding: ViewHolderContextableConsentBinding
) : RecyclerView.ViewHolder(binding.root), ConsentInfoView.Listener,
    ConsentCheckboxView.Listener {

    /***********************************************************************************************
     *** OBSERVER
     **********************************************************************************************/

    interface Listener {
        fun onCheckedChanged(checked: Boolean)
        fun showDetails(consentQuestionInfo: ConsentQuestionInfo?)
    }

    /**
     * Set on every setup, so events go to the listener of the latest binding.
     */
    private var listener: Listener? = null


    /***********************************************************************************************
     *** VARIABLES
     **********************************************************************************************/

    private val container = binding.container


    /***********************************************************************************************
     *** COMPANION
     **********************************************************************************************/

    companion object {
        /**
         * The adapter uses this to pick this holder for a row.
         */
        const val VIEW_TYPE = 200

        fun create(parent: ViewGroup): ContextableConsentQuestionViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToParent is false because RecyclerView adds the item view itself.
            return ContextableConsentQuestionViewHolder(ViewHolderContextableConsentBinding.inflate(inflater, parent, false))
        }
    }


    /***********************************************************************************************
     *** PUBLIC
     **********************************************************************************************/

    fun setup(question: ContextableConsentQuestion, listener: Listener) {
        this.listener = listener
        // Holders are recycled, so rows from the previous question would pile up without this
        // clear.
        binding.container.removeAllViews()

        // `when` is used as a statement with no else, so content entries of any other type add no
        // row.
        question.consent.content.forEach { consentSection ->
            when (consentSection) {
                is ConsentCheckbox -> {
                    val checkboxView = ConsentCheckboxView(itemView.context)
                    // Each checkbox row receives the question's done() result along with the
                    // holder as its listener.
                    checkboxView.setup(
                        consentSection,
                        question.done(),
                        this
                    )
                    container.addView(checkboxView)
                }
                is ConsentGroup -> {
                    val infoView = ConsentInfoView(itemView.context).apply {
                        // Inside apply, this is the view (a plain listener is setup's parameter),
                        // so the holder is named explicitly.
                        this.listener = this@ContextableConsentQuestionViewHolder
                    }
                    // Without a copy text, the group shows its names one per line
                    val description = if (!consentSection.copy.isNullOrEmpty()) {
                        consentSection.copy
                    } else {
                        // For example, names ["A", "B"] give "A<br>B". A null copy and an empty
                        // copy both take this branch.
                        consentSection.names
                            .joinToString(separator = "<br>")
                    }
                    val consentDialogInfo = ConsentQuestionInfo(
                        consentSection.label,
                        description
                    )
                    infoView.setup(consentDialogInfo)
                    container.addView(infoView)
                }
                is ConsentInfo -> {
                    // Unlike a group, an info entry uses its copy as is, with no fallback.
                    val infoView = ConsentInfoView(itemView.context).also {
                        it.listener = this
                    }
                    val consentDialogData = ConsentQuestionInfo(
                        consentSection.label,
                        consentSection.copy
                    )
                    infoView.setup(consentDialogData)
                    container.addView(infoView)
                }
            }
        }
    }

    override fun onClick(sender: ConsentInfoView, consentInfo: ConsentQuestionInfo?) {
        // The sending row is not forwarded; only its info goes up.
        listener?.showDetails(consentInfo)
    }

    override fun onCheckedChanged(
        consent: ConsentCheckbox,
        isChecked: Boolean
    ) {
        // Which checkbox changed is dropped, so the holder listener cannot tell several checkboxes
        // apart.
        listener?.onCheckedChanged(isChecked)
    }
}

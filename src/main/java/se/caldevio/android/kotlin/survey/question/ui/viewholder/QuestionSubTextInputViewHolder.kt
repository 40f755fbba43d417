/*
 * Shows a sub-question as a label over a text field and passes the user's typing on to a Listener.
 * The holder is its own TextWatcher, registered once at construction. As RecyclerView recycles it,
 * setup rebinds it to other rows. setup drops the listener while it writes the bound answer and
 * sets the new listener afterwards, so text set by code never reaches either listener.
 */
package se.caldevio.android.kotlin.survey.question.ui.viewholder

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.survey.question.model.TextQuestion

/**
 * A sub-question's text field under a question: its label above the field. Edits by the user are
 * reported to the sub-question; binding a value is not.
 */
class QuestionSubTextInputViewHolder private constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView), KoinComponent, TextWatcher {

    interface Listener {
        fun onTextChanged(text: String)
    }

    private val labelTextView: TextView = itemView.findViewById(R.id.labelTextView)
    private val editText: EditText = itemView.findViewById(R.id.editText)
    private val appFont: AppFont by inject()
    private var listener: Listener? = null

    /**
     * Done once per holder rather than in setup; adding the watcher on every bind would report
     * each edit several times.
     */
    init {
        labelTextView.typeface = appFont.semiBold
        labelTextView.setTextColor(ColorReference.textHeadline)
        editText.typeface = appFont.regular
        editText.setTextColor(ColorReference.text)
        editText.addTextChangedListener(this)
    }

    fun setup(label: String?, answer: String?, style: TextQuestion.Style, listener: Listener?) {
        this.listener = null
        labelTextView.text = label
        labelTextView.visibility = if (label.isNullOrEmpty()) View.GONE else View.VISIBLE
        style.setup(editText)
        editText.contentDescription = label
        // A null answer compares as "", so an empty field bound with null is left as it is;
        // setText runs only when the text really differs, for example field "abc" with answer
        // "abd".
        if (editText.text.toString() != (answer ?: "")) {
            editText.setText(answer)
        }
        this.listener = listener
    }

    /**
     * Fires for typing and for setText alike; it forwards the whole text, or "" when the Editable
     * is null.
     */
    override fun afterTextChanged(s: Editable?) {
        listener?.onTextChanged(s?.toString() ?: "")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    companion object {
        const val VIEW_TYPE = 13

        fun create(parent: ViewGroup): QuestionSubTextInputViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_question_sub_text_input, parent, false)
            return QuestionSubTextInputViewHolder(view)
        }
    }
}

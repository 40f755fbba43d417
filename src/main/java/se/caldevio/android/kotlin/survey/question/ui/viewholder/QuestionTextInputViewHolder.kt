/*
 * A text field row for a question's answer, styled once at construction and rebound through setup.
 * It also implements QuestionFragment.Keyboardable, so the fragment can focus it and raise the
 * soft keyboard. Like the sub-question row, the holder is its own single TextWatcher, and setup
 * clears the listener while writing the bound answer, so only the user's edits are reported. Every
 * report carries the holder itself, which lets one listener serve several fields.
 */
package se.caldevio.android.kotlin.survey.question.ui.viewholder

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.AppFont
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.survey.question.model.TextQuestion
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment
import se.caldevio.android.kotlin.text.RegexInputFilter
import se.caldevio.android.kotlin.userdetails.model.FieldType
import se.caldevio.android.kotlin.util.TextPattern

/**
 * A text field row: the answer so far, a placeholder, and the keyboard and look of its style. Every
 * edit the user makes is reported to the listener; binding a value is not.
 */
class QuestionTextInputViewHolder private constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView), KoinComponent, QuestionFragment.Keyboardable, TextWatcher {

    interface Listener {
        fun onTextChanged(sender: QuestionTextInputViewHolder, text: String)
    }

    private val editText: EditText = itemView.findViewById(R.id.editText)
    private val appFont: AppFont by inject()
    private var listener: Listener? = null

    init {
        editText.typeface = appFont.regular
        editText.setTextColor(ColorReference.text)
        editText.setHintTextColor(ColorReference.inputPlaceholder)
        editText.addTextChangedListener(this)
    }

    /**
     * editable null counts as editable. A pattern's regex filters what can be typed; a NUMBER field
     * takes digits only.
     */
    fun setup(
        answer: String?,
        placeholder: String?,
        style: TextQuestion.Style,
        editable: Boolean?,
        listener: Listener,
        label: String?,
        pattern: TextPattern? = null,
        type: FieldType? = null
    ) {
        // Dropped while the bound value is set, so a rebind is not reported as an edit.
        this.listener = null
        style.setup(editText)
        // Comes after style.setup, so for NUMBER this input type is the one left in place.
        if (type == FieldType.NUMBER) {
            editText.inputType = InputType.TYPE_CLASS_NUMBER
        }
        // Replaced on every bind: no pattern, or a pattern without a regex, gives an empty array,
        // which drops any filters left from an earlier row.
        editText.filters = pattern?.regex?.let { arrayOf(RegexInputFilter(it)) } ?: arrayOf()
        editText.hint = placeholder
        editText.contentDescription = label
        // Only false disables the field; true and null both leave it enabled.
        editText.isEnabled = editable != false
        if (editText.text.toString() != (answer ?: "")) {
            editText.setText(answer)
        }
        this.listener = listener
    }

    override fun showKeyboard() {
        // A disabled field gets neither focus nor keyboard.
        if (!editText.isEnabled) return
        editText.requestFocus()
        // Puts the cursor after the existing text, for example at position 5 for "hello".
        editText.setSelection(editText.text.length)
        val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // If there is no InputMethodManager, the request is skipped. SHOW_IMPLICIT marks the
        // request as not coming directly from the user, so the system may decline it.
        imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    override fun afterTextChanged(s: Editable?) {
        listener?.onTextChanged(this, s?.toString() ?: "")
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    companion object {
        const val VIEW_TYPE = 12

        fun create(parent: ViewGroup): QuestionTextInputViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_question_text_input, parent, false)
            return QuestionTextInputViewHolder(view)
        }
    }
}

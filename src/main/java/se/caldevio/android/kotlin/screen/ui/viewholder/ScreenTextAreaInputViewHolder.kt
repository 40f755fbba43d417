package se.caldevio.android.kotlin.screen.ui.viewholder

import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.extension.applyPadding
import se.caldevio.android.kotlin.extension.setVisibleElseGone
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.Padding
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.TextAreaInputPart
import se.caldevio.android.kotlin.screen.model.input.InputEvent
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.util.DpUtil

/**
 * Holder of a text area: a label, a bordered multi-line field (active border while focused) and
 * the validation error. Each change is sent as an input update; the return key runs the part's
 * return key action.
 */
class ScreenTextAreaInputViewHolder private constructor(
    private val container: LinearLayout,
    private val label: TextView,
    private val editText: EditText,
    private val errorText: TextView
) : RecyclerView.ViewHolder(container), ScreenActionViewHolder, ScreenInputEvent {

    override var actionListener: ScreenActionViewHolder.Listener? = null
    override var inputEventListener: ScreenInputEvent.Listener? = null

    private var part: TextAreaInputPart? = null

    private val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            val inputId = part?.inputId ?: return
            inputEventListener?.onInputUpdate(InputEvent(inputId, s?.toString(), true))
        }
    }

    init {
        editText.addTextChangedListener(watcher)
        editText.setOnFocusChangeListener { _, hasFocus -> part?.let { drawBorder(it, hasFocus) } }
        editText.setOnEditorActionListener { v, _, _ ->
            val action = part?.returnKeyAction ?: return@setOnEditorActionListener false
            actionListener?.onAction(ActionEvent(v, action))
            true
        }
    }

    fun setup(
        part: TextAreaInputPart,
        inputEventListener: ScreenInputEvent.Listener?,
        actionListener: ScreenActionViewHolder.Listener?
    ) {
        // Unset while filling in, so putting the part's text back is not sent as a change.
        this.part = null
        this.inputEventListener = inputEventListener
        this.actionListener = actionListener
        val context = container.context

        container.applyPadding(Padding(part.margins.top, part.margins.bottom, part.margins.leading, part.margins.trailing))
        label.setXMLAttributedText(part.label)
        label.setVisibleElseGone(part.label != null)

        editText.hint = part.placeholder
        editText.setRawInputType(part.rawInputType)
        editText.imeOptions = part.imeOptions
        editText.minimumHeight = DpUtil.pxFromDp(context, part.minHeight)
        editText.minLines = part.lineCount
        if (part.autoResize) editText.maxLines = Int.MAX_VALUE else editText.maxLines = part.lineCount
        if (editText.text.toString() != part.text.orEmpty()) editText.setText(part.text)
        drawBorder(part, editText.hasFocus())

        errorText.text = part.error
        errorText.setVisibleElseGone(part.isInErrorState && part.error != null)
        this.part = part
    }

    private fun drawBorder(part: TextAreaInputPart, active: Boolean) {
        val context = container.context
        editText.background = GradientDrawable().apply {
            setStroke(
                DpUtil.pxFromDp(context, 1),
                if (part.isInErrorState) ColorReference.alert
                else if (active) part.activeBorderColor.value else part.inactiveBorderColor.value
            )
            cornerRadius = DpUtil.pxFromDp(context, (part.borderCornerRadius ?: 0).toFloat())
        }
    }

    companion object {
        fun create(parent: ViewGroup): ScreenTextAreaInputViewHolder {
            val context = parent.context
            val container = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            val label = TextView(context)
            val editText = EditText(context).apply {
                val padding = DpUtil.pxFromDp(context, 12)
                setPadding(padding, padding, padding, padding)
            }
            val errorText = TextView(context).apply { setTextColor(ColorReference.alert) }
            val wrap = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            container.addView(label, LinearLayout.LayoutParams(wrap))
            container.addView(editText, LinearLayout.LayoutParams(wrap))
            container.addView(errorText, LinearLayout.LayoutParams(wrap))
            return ScreenTextAreaInputViewHolder(container, label, editText, errorText)
        }
    }
}

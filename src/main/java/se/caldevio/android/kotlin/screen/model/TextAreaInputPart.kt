/*
 * Models a multi-line text input on a dynamically built screen. It holds the input's styling and
 * current text, and exposes that text to form handling through its input id. It also creates and
 * binds the RecyclerView view holder that shows the input. Android input-type flags and IME
 * options are computed lazily from the constructor settings, and the regex validators feed the
 * inherited validation state.
 */
package se.caldevio.android.kotlin.screen.model

import android.text.InputType as AndroidInputType
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.dynamicbranding.XMLAttributedText
import se.caldevio.android.kotlin.dynamicbranding.res.color.DynamicColor
import se.caldevio.android.kotlin.extension.toCapType
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.input.InputPart
import se.caldevio.android.kotlin.screen.model.validation.InputValidator
import se.caldevio.android.kotlin.screen.model.validation.ValidatablePart
import se.caldevio.android.kotlin.screen.ui.viewholder.ScreenTextAreaInputViewHolder

data class TextAreaInputPart
constructor(
    override val id: String = "",
    override val bgColor: DynamicColor? = ScreenPart.defaultFallbackColor,
    val margins: Margins = defaultMargins,
    val placeholder: String? = null,
    var text: String? = null,
    val minHeight: Int = DEFAULT_MIN_HEIGHT,
    override val inputId: String? = null,
    val activeBorderColor: DynamicColor = ScreenPart.defaultFallbackColor,
    val inactiveBorderColor: DynamicColor = ScreenPart.defaultFallbackColor,
    val inputType: InputPart.InputType? = InputPart.InputType.defaultInputType,
    val returnKeyType: InputPart.ImeAction? = InputPart.ImeAction.defaultImeAction,
    val returnKeyAction: Action? = null, // return key action
    val lineCount: Int = DEFAULT_LINE_COUNT,
    val borderCornerRadius: Int? = null,
    val autoResize: Boolean = DEFAULT_AUTO_RESIZE,
    val label: XMLAttributedText? = null,
    val validators: List<InputValidator.RegExInputValidator>? = null,
    private val autocorrect: Boolean = DEFAULT_AUTOCORRECT,
    private val autocapitalizationType: String? = null,
    @Transient override var isValid: Boolean = true,

    @Transient override var isDirty: Boolean = false,
    @Transient override var isTouched: Boolean = false

) : ValidatablePart() {
    // View type id of the text area input part
    @Transient
    override val viewType = 97

    // Combines flags with bitwise or: auto-correct or no-suggestions, the capitalization flag, the
    // mapped input type, and always the multi-line flag so the field accepts line breaks. It is
    // computed once on first access, and the transient delegate keeps the cached value out of
    // serialization.
    @delegate:Transient
    val rawInputType: Int by lazy {
        val capType = autocapitalizationType.toCapType()
        val correct =
            if (autocorrect) AndroidInputType.TYPE_TEXT_FLAG_AUTO_CORRECT else AndroidInputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

        correct or capType or InputPart.InputType.toAndroidInputType(this.inputType) or AndroidInputType.TYPE_TEXT_FLAG_MULTI_LINE
    }

    @delegate:Transient
    val imeOptions: Int by lazy {
        InputPart.ImeAction.toAndroidImeAction(returnKeyType)
    }

    // Widens the regex validators to the base type, and a null list yields no validators instead
    // of failing.
    override val inputValidators: List<InputValidator>
        get() = validators.orEmpty()


    // Text changes only when the key matches inputId, so a null inputId never updates. A
    // non-string value sets the text to null, and the same mutated instance is returned rather
    // than a copy.
    override fun update(key: String, value: Any?, isToggle: Boolean): InputPart {
        if (inputId == key) text = (value as? String)
        return this
    }

    // Any other key, or a null inputId, gives null.
    override fun value(key: String): Any? = if (key == inputId) text else null

    override fun create(parent: ViewGroup): RecyclerView.ViewHolder =
        ScreenTextAreaInputViewHolder.create(parent)

    // A view holder of any other type is ignored without error.
    override fun bind(viewHolder: RecyclerView.ViewHolder) {
        (viewHolder as? ScreenTextAreaInputViewHolder)
            ?.setup(this, inputEventListener, actionListener)
    }

    companion object {
        // Defaults
        const val DEFAULT_MIN_HEIGHT = 0
        const val DEFAULT_LINE_COUNT: Int = 1
        const val DEFAULT_AUTO_RESIZE: Boolean = false
        const val DEFAULT_AUTOCORRECT: Boolean = false
        val defaultMargins: Margins = Margins(0, 0, 0, 0)
    }
}

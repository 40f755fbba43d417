/*
 * Models a free-text survey question parsed from JSON, whose Style sets up an EditText's cursor
 * colour, background and input type. setAnswer stores the text, stamps answeredAt and notifies the
 * listener. beforeProceed stamps answeredAt if an answer exists without one, then forwards to the
 * visible sub-questions. done() lets optional questions pass and requires non-blank text for
 * required ones.
 */
package se.caldevio.android.kotlin.survey.question.model

import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_PHONE
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
import android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
import android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.widget.EditText
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.common.utils.setCursorColor
import se.caldevio.android.kotlin.dynamicbranding.ColorReference
import se.caldevio.android.kotlin.dynamicbranding.res.drawable.DynamicDrawable
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment
import se.caldevio.android.kotlin.survey.question.ui.fragment.TextQuestionFragment
import se.caldevio.android.kotlin.util.string

open class TextQuestion(
    override var id: String,
    override val label: String?,
    val description: String?,
    internal open var answer: String?,
    val placeholder: String?,
    val required: Boolean,
    open val style: Style
) : Question(), SymptomFormQuestion, ClearableQuestion {
    override val value: String?
        get() = answer

    override val type = "text"
    /**
     * Epoch milliseconds of the latest setAnswer call, or of the first beforeProceed call that
     * found an unstamped answer; null until then.
     */
    var answeredAt: Long? = null

    companion object {
        /**
         * Returns null when idAttr is absent; required defaults to false and answer always starts
         * null.
         */
        fun from(jsonObject: JSONObject, style: Style): TextQuestion? {
            val id = jsonObject.string("idAttr") ?: return null
            return TextQuestion(
                id,
                label = jsonObject.string("label"),
                description = jsonObject.string("description"),
                answer = null,
                placeholder = jsonObject.string("placeholder"),
                required =jsonObject.optBoolean("required", false),
                style
            )
        }
    }

    override fun newInstance(): QuestionFragment {
        return TextQuestionFragment.newInstance()
    }

    override val viewType: Int = 12

    /**
     * Example: a required question answered with three spaces is not done, while an optional one
     * with no answer is.
     */
    override fun done(): Boolean {
        if (!required) {
            return true
        }

        return !answer.isNullOrBlank()
    }

    enum class Style: KoinComponent {
        TEXT,
        AREA,
        NUMBER,
        PHONE,
        EMAIL,
        PASSWORD;

        val style get() = this

        /**
         * Resolved through Koin on first use, so the Koin graph must be started before setup runs.
         */
        private val dynamicDrawable: DynamicDrawable by inject()

        fun setup(editText: EditText) {
            editText.setCursorColor(ColorReference.primary)
            // The default line background is set first so that AREA can overwrite it with its own
            // selector.
            editText.background = dynamicDrawable.textInputLine()
            when (this) {
                TEXT -> {
                    editText.isSingleLine = true
                    editText.inputType = TYPE_CLASS_TEXT or TYPE_TEXT_FLAG_CAP_SENTENCES
                }
                AREA -> {
                    editText.isSingleLine = false
                    editText.background = dynamicDrawable.textAreaSelector()
                    editText.inputType =
                        TYPE_CLASS_TEXT or TYPE_TEXT_FLAG_CAP_SENTENCES or TYPE_TEXT_FLAG_MULTI_LINE
                }
                NUMBER -> {
                    editText.isSingleLine = true
                    editText.inputType = TYPE_CLASS_NUMBER
                }
                PHONE -> {
                    editText.isSingleLine = true
                    editText.inputType = TYPE_CLASS_PHONE
                }
                EMAIL -> {
                    editText.isSingleLine = true
                    editText.inputType = TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                }
                PASSWORD -> {
                    editText.isSingleLine = true
                    editText.inputType = TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD
                }
            }
        }
    }

    /**
     * Fixed to id at construction; reassigning id does not change it.
     */
    override val trackingPath: String = id

    /**
     * Every call overwrites answeredAt, even when the text is unchanged.
     */
    fun setAnswer(answer: String) {
        this.answer = answer
        answeredAt = System.currentTimeMillis()
        listener?.onUpdate(this)
    }

    /**
     * Only id, label and style are passed, so the current answer is not carried over.
     */
    fun asSubQuestion(): SubQuestion = LegacyTextSubQuestion(id, label, style)

    /**
     * answeredAt is left as it was.
     */
    override fun clearAnswer() {
        answer = null
    }

    override fun beforeProceed() {
        // isNullOrEmpty here differs from the isNullOrBlank check in done: a whitespace-only
        // answer still gets a timestamp, yet a required question stays not done.
        val shouldSetAnsweredAt: Boolean = !answer.isNullOrEmpty() && answeredAt == null
        if (shouldSetAnsweredAt) {
            answeredAt = System.currentTimeMillis()
        }
        visibleSubQuestions().forEach { it.beforeProceed() }
    }
}

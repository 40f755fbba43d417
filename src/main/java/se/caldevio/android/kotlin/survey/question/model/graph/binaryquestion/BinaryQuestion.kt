/*
 * Two-option (left/right) question built from org.json. Its answer toggles off when the same
 * option is picked again. The answer setter keeps answeredAt in step and notifies the listener.
 * beforeProceed stamps a missing time and passes on to the sub-questions the triggers show.
 */
package se.caldevio.android.kotlin.survey.question.model.graph.binaryquestion

import org.json.JSONObject

import se.caldevio.android.kotlin.survey.question.model.ClearableQuestion
import se.caldevio.android.kotlin.survey.question.model.Option
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.SubQuestion
import se.caldevio.android.kotlin.survey.question.model.SymptomFormQuestion
import se.caldevio.android.kotlin.survey.question.model.TriggerQuestion
import se.caldevio.android.kotlin.survey.question.model.Triggers
import se.caldevio.android.kotlin.survey.question.ui.QuestionFragment
import se.caldevio.android.kotlin.survey.question.ui.fragment.BinaryQuestionFragment

open class BinaryQuestion(
    id: String,
    override val label: String,
    val description: String?,
    val left: Option,
    val right: Option,
    answer: Option?,
    val required: Boolean,
    override val triggers: Triggers?
) : Question(), SymptomFormQuestion, TriggerQuestion, ClearableQuestion {

    companion object {

        /**
         * Returns null without idAttr or radios; the first two parsed radios become left and
         * right, and the answer starts unset.
         */
        fun from(jsonObject: JSONObject): BinaryQuestion? {
            val idAttr = jsonObject.optString("idAttr", null)
            idAttr ?: return null

            val radios = jsonObject.optJSONArray("radios")
            radios ?: return null

            val options = Option.from(radios)
            val label = jsonObject.optString("label")
            val description = jsonObject.optString("description")
            return BinaryQuestion(
                idAttr,
                label,
                description,
                options[0],
                options[1],
                null,
                jsonObject.optBoolean("required", false),
                Triggers.get(jsonObject.optJSONObject("triggers"))
            )
        }
    }

    override var id = id
    override var type = "radiogroup"

    /**
     * Time of the last answer change through the setter, or of the first proceed with an answer.
     */
    internal var answeredAt: Long? = null

    // Selecting the current answer again deselects it
    internal var answer: Option? = answer
        set(v) {
            // Picking the current option clears both answer and time; any other value, null
            // included, is stored with the current time.
            if (field == v) {
                field = null
                answeredAt = null
            } else {
                field = v
                answeredAt = System.currentTimeMillis()
            }
            listener?.onUpdate(this)
        }

    override val value: String?
        get() = answer?.title

    override val viewType: Int
        get() = 11

    /**
     * Read once at construction, so later changes to id don't reach it.
     */
    override val trackingPath: String = this.id

    override fun newInstance(): QuestionFragment {
        return BinaryQuestionFragment.newInstance()
    }

    override fun done(): Boolean {
        return !required || answer != null
    }

    /**
     * Empty when there is no answer or no triggers; otherwise the triggers choose subQuestions by
     * the chosen option's name.
     */
    override fun visibleSubQuestions(): List<SubQuestion> {
        return answer?.let {
            triggers?.visibleSubQuestions(it.name, subQuestions)
        } ?: arrayListOf()
    }

    fun answerHasAlert(): Boolean {
        return answer?.alert != null
    }

    override fun clearAnswer() {
        answer = null
    }

    /**
     * An answer passed to the constructor skips the setter and has no time, so it is stamped here
     * before the visible sub-questions get the same call.
     */
    override fun beforeProceed() {
        if (this.answer != null) {
            if (answeredAt == null) {
                answeredAt = System.currentTimeMillis()
            }
        }

        visibleSubQuestions().forEach { it.beforeProceed() }
    }
}

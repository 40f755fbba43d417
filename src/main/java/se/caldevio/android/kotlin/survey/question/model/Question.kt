package se.caldevio.android.kotlin.survey.question.model

import androidx.fragment.app.Fragment

/**
 * One page of a survey: the question, its answer, and the sub-questions shown below it. The page
 * is the fragment newInstance gives, which reads its question back from its parent.
 */
abstract class Question {

    interface Listener {
        fun onUpdate(question: Question)
    }

    /**
     * The next button under the question: its title (null for the default) and whether it shows an
     * arrow.
     */
    class BottomButtonConfig(val title: String?, val showArrow: Boolean)

    abstract val id: String
    abstract val type: String
    abstract val label: String?
    abstract val value: Any?
    abstract val trackingPath: String

    open val viewType: Int = 0

    /**
     * Whether the answer is cleared when the user goes back past the question.
     */
    open val clearing: Boolean = true

    /**
     * Whether the question is dropped from the survey when the user goes back past it.
     */
    open val removeOnBack: Boolean = false

    open val bottomButtonConfig: BottomButtonConfig? = null

    var listener: Listener? = null

    val subQuestions: MutableList<SubQuestion> = mutableListOf()

    abstract fun newInstance(): Fragment

    abstract fun done(): Boolean

    open fun visibleSubQuestions(): List<SubQuestion> = subQuestions

    open fun beforeProceed() {
        visibleSubQuestions().forEach { it.beforeProceed() }
    }

    companion object {
        fun createFragment(question: Question): Fragment = question.newInstance()
    }
}

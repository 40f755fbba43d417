package se.caldevio.android.kotlin.survey.question.model

/**
 * A text question shown as a sub-question row (view type 13) under another question.
 */
class LegacyTextSubQuestion(
    override val id: String,
    override val label: String?,
    override val style: TextQuestion.Style
) : TextSubQuestion {

    override val type = "text"
    override val viewType = 13

    override var answer: String? = null
        private set

    var answeredAt: Long? = null
        private set

    override fun setAnswer(answer: String) {
        this.answer = answer
        answeredAt = System.currentTimeMillis()
    }

    override fun clearAnswer() {
        answer = null
    }
}

package se.caldevio.android.kotlin.survey.question.model

/**
 * A survey's questions in the order the answers lead through them.
 */
interface SymptomForm {
    fun getNextQuestion(currentQuestion: Question?): Question?

    fun expectedNoOfQuestions(): Int

    fun prescriptionOnly(): Boolean
}

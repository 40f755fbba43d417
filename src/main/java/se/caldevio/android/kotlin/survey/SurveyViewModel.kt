package se.caldevio.android.kotlin.survey

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.caldevio.android.kotlin.common.gson.GsonInstance
import se.caldevio.android.kotlin.common.network.BaseHttpCall
import se.caldevio.android.kotlin.common.network.FlexHttpCall
import se.caldevio.android.kotlin.flex.FlexContext
import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.survey.question.model.ClearableQuestion
import se.caldevio.android.kotlin.survey.question.model.Question
import se.caldevio.android.kotlin.survey.question.model.graph.GraphSurvey
import se.caldevio.android.kotlin.survey.question.model.graph.textquestion.ValidatedGraphTextQuestion
import se.caldevio.android.kotlin.util.Language
import se.caldevio.android.kotlin.util.SingleLiveEvent

/**
 * Runs a graph survey: loads it with the flex node's call, walks it one question at a time, and
 * when the answers lead to its end POSTs them to the same URL
 * ({form_name, answers: [{node, answered_at, answer}], history: [{node, visited_at, answered_at,
 * answer}], meta}); the answer is the flex navigation that follows.
 */
class SurveyViewModel(private val call: FlexHttpCall, private val flexContext: FlexContext?) :
    ViewModel(), Question.Listener, KoinComponent {

    private val language: Language by inject()

    val surveyState = MutableLiveData<SurveyState>()
    val questionData = SingleLiveEvent<QuestionData>()

    private var survey: GraphSurvey? = null
    private var currentQuestion: Question? = null

    init {
        load()
    }

    private fun load() {
        surveyState.value = SurveyState.Loading
        call.execute(this, GraphSurvey::class.java, flexContext, {
            survey = it
            surveyState.value = SurveyState.Idle
            nextQuestion()
        }, {
            surveyState.value = SurveyState.Error(it.title ?: language.getString("error"), it.message)
        })
    }

    fun getCurrentQuestion(): Question? = currentQuestion

    /**
     * Moves on when the question on screen is answered (and, for an API-validated one, its
     * validation endpoint accepts it); after the last question the answers are sent.
     */
    fun nextQuestion(validated: Boolean = false) {
        val survey = survey ?: return
        val current = currentQuestion
        if (current != null && !current.done()) return
        if (current is ValidatedGraphTextQuestion && !validated) {
            current.validateAnswer({ nextQuestion(validated = true) }, {
                surveyState.value = SurveyState.Error(language.getString("error"), it)
            })
            return
        }
        current?.beforeProceed()
        val next = survey.getNextQuestion()
        if (next == null) {
            submit(survey)
            return
        }
        show(next, Direction.FORWARD)
    }

    /**
     * Back goes to the question before; on the first question the host handles back (false).
     */
    fun onBackPressed(): Boolean {
        val survey = survey ?: return false
        val leaving = currentQuestion ?: return false
        val previous = survey.getPreviousQuestion() ?: return false
        if (leaving.clearing) (leaving as? ClearableQuestion)?.clearAnswer()
        leaving.listener = null
        currentQuestion = previous
        questionData.value = QuestionData(leaving, Direction.BACKWARD)
        previous.listener = this
        refreshUIData()
        reportProgress()
        return true
    }

    private fun show(question: Question, direction: Direction) {
        currentQuestion?.listener = null
        currentQuestion = question
        question.listener = this
        questionData.value = QuestionData(question, direction)
        refreshUIData()
        reportProgress()
    }

    override fun onUpdate(question: Question) {
        refreshUIData()
    }

    fun refreshUIData() {
        val question = currentQuestion ?: return
        val button = question.bottomButtonConfig
        surveyState.value = SurveyState.Refresh(
            showNextButton = true,
            nextButtonEnabled = question.done(),
            nextButtonText = button?.title ?: language.getString("next"),
            showNextButtonArrow = button?.showArrow ?: true,
            isFirstNode = survey?.isFirstQuestion() ?: true
        )
    }

    /**
     * The share of the expected questions passed so far, from 0 to 1.
     */
    fun reportProgress() {
        val survey = survey ?: return
        val expected = survey.expectedNoOfQuestions()
        if (expected <= 0) return
        surveyState.value = SurveyState.Progress(minOf(1.0, survey.currentQuestionIndex.toDouble() / expected))
    }

    private fun submit(survey: GraphSurvey) {
        surveyState.value = SurveyState.Saving
        val gson = GsonInstance.default
        val body = JsonObject().apply {
            addProperty("form_name", survey.formName)
            add("answers", gson.toJsonTree(survey.getAnswers()))
            add("history", gson.toJsonTree(survey.nodeHistory))
            survey.metaData?.let { add("meta", it) }
        }
        FlexHttpCall(call.url, BaseHttpCall.Method.POST, body)
            .execute(this, FlexNavigation::class.java, flexContext, {
                surveyState.value = SurveyState.Finish(it)
            }, {
                surveyState.value = SurveyState.Error(it.title ?: language.getString("error"), it.message)
            })
    }
}

package se.caldevio.android.kotlin.survey

import se.caldevio.android.kotlin.flex.models.FlexNavigation
import se.caldevio.android.kotlin.survey.question.model.Question

/**
 * What the survey screen shows besides the question pages.
 */
sealed class SurveyState {
    object Idle : SurveyState()
    object Loading : SurveyState()
    object Saving : SurveyState()
    class Error(val title: String, val message: String, val buttonText: String? = null) : SurveyState()
    class Progress(val value: Double) : SurveyState()

    /**
     * The survey is sent; navigation (if any) is where the flex host goes next.
     */
    class Finish(val navigation: FlexNavigation?) : SurveyState()

    /**
     * The next button and back behaviour for the question on screen.
     */
    class Refresh(
        val showNextButton: Boolean,
        val nextButtonEnabled: Boolean,
        val nextButtonText: String,
        val showNextButtonArrow: Boolean,
        val isFirstNode: Boolean
    ) : SurveyState()
}

enum class Direction { FORWARD, BACKWARD }

/**
 * A question page to show (FORWARD) or the page to leave (BACKWARD).
 */
class QuestionData(val question: Question, val direction: Direction)

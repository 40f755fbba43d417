/*
 * Wraps a Screen as a survey question shown through ScreenQuestionFragment; it carries no value,
 * never clears and always reports done, and its label is taken from title.
 */
package se.caldevio.android.kotlin.survey.question.model

import androidx.fragment.app.Fragment
import se.caldevio.android.kotlin.screen.model.Screen
import se.caldevio.android.kotlin.screen.ui.fragment.ScreenQuestionFragment

open class ScreenQuestion(
    override var id: String,
    internal val title: String?,
    val screen: Screen
) : Question(), SymptomFormQuestion {
    override val type = "screen"

    override val label: String?
        get() = title

    override fun newInstance(): Fragment {
        return ScreenQuestionFragment.newInstance()
    }

    override val value: Any?
        get() = null

    override val clearing: Boolean
        get() = false

    /**
     * Captured from id at construction, so reassigning id later leaves the tracking path
     * unchanged.
     */
    override val trackingPath: String = id

    override fun done(): Boolean = true
}

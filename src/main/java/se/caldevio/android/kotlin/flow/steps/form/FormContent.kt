/*
 * Reads a form step's content into its path and makes the form fragment for the step.
 */
package se.caldevio.android.kotlin.flow.steps.form

import androidx.fragment.app.Fragment
import org.json.JSONObject
import se.caldevio.android.kotlin.flow.model.StepContent
import se.caldevio.android.kotlin.flow.steps.FlowStep
import se.caldevio.android.kotlin.flow.steps.form.ui.FormFlowFragment
import se.caldevio.android.kotlin.util.string

/**
 * A form step: the form is loaded from path.
 */
class FormContent(val path: String) : StepContent() {

    override fun fragment(step: FlowStep): Fragment = FormFlowFragment.newInstance(step)

    companion object {
        // Null when the content has no path, so FlowStep.from drops the whole step.
        fun from(json: JSONObject): FormContent? = json.string("path")?.let { FormContent(it) }
    }
}

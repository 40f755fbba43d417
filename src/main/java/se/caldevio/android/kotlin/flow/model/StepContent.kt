package se.caldevio.android.kotlin.flow.model

import androidx.fragment.app.Fragment
import se.caldevio.android.kotlin.flow.steps.FlowStep

/**
 * What a step of a given type shows: it makes the step's fragment.
 */
abstract class StepContent {
    abstract fun fragment(step: FlowStep): Fragment?
}

package se.caldevio.android.kotlin.survey.question.model

/**
 * One wheel of a picker question: its title, its values, and the id of the value chosen (at first
 * the default one).
 */
class PickerSet(val title: String, val values: List<PickerValue>, var defaultValue: String?) {

    val defaultPickerValue: PickerValue?
        get() = values.find { it.id == defaultValue }
}

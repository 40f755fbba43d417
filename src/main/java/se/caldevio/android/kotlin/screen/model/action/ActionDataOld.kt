/*
 * Models the result of booking a symptom as a symptom identifier paired with an integer care type.
 */
package se.caldevio.android.kotlin.screen.model.action

sealed class ActionDataOld {

    data class BookSymptomResult(
        val symptomId: String,
        val careType: Int,
    )
}

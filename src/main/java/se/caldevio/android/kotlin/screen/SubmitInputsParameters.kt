/*
 * Holds the endpoint and input ids to submit, and loading() is true only for the string "loading".
 */
package se.caldevio.android.kotlin.screen

import se.caldevio.android.kotlin.screen.model.ActionData

data class SubmitInputsParameters(
    val endpoint: String,
    val inputIds: List<String>,
    val loading: String
) : ActionData() {

    fun loading() : Boolean = loading == "loading"
}

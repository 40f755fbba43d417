package se.caldevio.android.kotlin.screen

/**
 * Body of a submit_inputs call: the input values by input id.
 */
data class SubmitInputsRequest(
    val inputs: Map<String, Any>
)

/*
 * Action data listing inputs to update, each with id, value and toggle flag.
 */
package se.caldevio.android.kotlin.screen.model

data class UpdateInputsParameters(
    val inputsData: List<UpdateInput>
) : ActionData() {
    data class UpdateInput(
        val inputId: String,
        val value: Any?,
        val toggle: Boolean
    )
}

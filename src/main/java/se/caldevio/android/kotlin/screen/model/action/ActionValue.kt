package se.caldevio.android.kotlin.screen.model.action

/**
 * The data of the actions that carry one string (a resource, url or id).
 */
data class ActionValue(
    val value: String? = null
)

/*
 * An ActionData describing an HTTP request and how to handle its completion.
 */
package se.caldevio.android.kotlin.screen.model

data class HttpAction(
    val method: String,
    val path: String,
    val body: Any,
    val completionType: CompletionType,
    val newResource: String?,
    val completionAction: Action?
): ActionData()

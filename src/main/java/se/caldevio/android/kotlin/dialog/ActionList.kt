/*
 * ActionData describing a list of choices under an optional title and message, each item pairing a
 * label, a destructive flag and the Action it triggers.
 */
package se.caldevio.android.kotlin.dialog

import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.model.ActionData

data class ActionList(
    val title: String?,
    val message: String?,
    val actions: List<ActionListItem>
) : ActionData() {
    data class ActionListItem(
        val title: String,
        val isDestructive: Boolean,
        val action: Action
    )
}

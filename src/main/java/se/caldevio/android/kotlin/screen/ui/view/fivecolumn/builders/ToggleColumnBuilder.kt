/*
 * Builds a toggle column as a SwitchCompat tinted from the content's colors. On a flip it updates
 * the content first, then sends an input event, then runs the action, in that order.
 */
package se.caldevio.android.kotlin.screen.ui.view.fivecolumn.builders

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.fivecolumn.Toggle
import se.caldevio.android.kotlin.screen.model.input.InputEvent
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent

/**
 * A switch; a flip updates the content, reports it as input (when it has an input id) and runs
 * its action.
 */
class ToggleColumnBuilder : ColumnViewBuilder<Toggle> {
    override fun build(
        context: Context,
        content: Toggle,
        lp: LinearLayout.LayoutParams,
        actionListener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?
    ): View = SwitchCompat(context).apply {
        layoutParams = lp
        // The first matching state wins. Checked takes activeColor, and the empty state set
        // matches anything else and takes inactiveColor, so that entry must stay last.
        val colors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(content.activeColor.value, content.inactiveColor.value)
        )
        thumbTintList = colors
        trackTintList = colors
        // This is set before the listener is attached, so the initial state fires no update, input
        // or action.
        isChecked = content.active
        // A null enabled counts as enabled.
        isEnabled = content.enabled ?: true
        setOnCheckedChangeListener { view, isChecked ->
            content.update(isChecked, true)
            // There is no input event without a key or without an input listener.
            content.key?.let { inputEventListener?.onInputUpdate(InputEvent(it, isChecked, true)) }
            // The switch view itself is the source of the action event.
            content.action?.let { actionListener?.onAction(ActionEvent(view, it)) }
        }
    }
}

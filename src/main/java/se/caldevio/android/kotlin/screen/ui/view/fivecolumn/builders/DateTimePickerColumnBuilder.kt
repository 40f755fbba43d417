/*
 * Wraps a date/time picker column in a DateTimePickerInputView. The view gets the content, the
 * input listener and the row's params; the action listener is never passed on, so this column
 * reports through input events only.
 */
package se.caldevio.android.kotlin.screen.ui.view.fivecolumn.builders

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.fivecolumn.ColumnDateTimePicker
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.screen.ui.view.DateTimePickerInputView

/**
 * Registered for ColumnDateTimePicker in fiveColumnModule.
 */
class DateTimePickerColumnBuilder : ColumnViewBuilder<ColumnDateTimePicker> {
    /**
     * The new view is returned after setup, for the row to add.
     */
    override fun build(
        context: Context,
        content: ColumnDateTimePicker,
        lp: LinearLayout.LayoutParams,
        actionListener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?
    ): View = DateTimePickerInputView(context).apply { setup(content, inputEventListener, lp) }
}

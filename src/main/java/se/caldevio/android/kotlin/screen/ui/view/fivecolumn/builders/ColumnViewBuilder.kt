package se.caldevio.android.kotlin.screen.ui.view.fivecolumn.builders

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.fivecolumn.ColumnContent
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent

/**
 * Makes the view of one kind of column content, laid out with the params the row gives it.
 */
interface ColumnViewBuilder<T : ColumnContent> {
    fun build(
        context: Context,
        content: T,
        lp: LinearLayout.LayoutParams,
        actionListener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?
    ): View
}

/**
 * The builder of each content class; a row asks it for the view of any column.
 */
class ColumnViewBuilders(private val builders: Map<Class<out ColumnContent>, ColumnViewBuilder<*>>) {

    /**
     * Content of a class with no builder throws IllegalArgumentException.
     */
    @Suppress("UNCHECKED_CAST")
    fun build(
        context: Context,
        content: ColumnContent,
        lp: LinearLayout.LayoutParams,
        actionListener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?
    ): View {
        val builder = builders[content.javaClass] as? ColumnViewBuilder<ColumnContent>
            ?: throw IllegalArgumentException("No column builder for ${content.javaClass.name}")
        return builder.build(context, content, lp, actionListener, inputEventListener)
    }
}

/*
 * Builds a user portrait column as a UserPortraitView set up from the content and the row's
 * params. Neither listener is used, so the portrait reports no taps or input.
 */
package se.caldevio.android.kotlin.screen.ui.view.fivecolumn.builders

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.fivecolumn.UserPortrait
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.screen.ui.view.UserPortraitView

/**
 * Registered for UserPortrait in fiveColumnModule.
 */
class UserPortraitColumnBuilder : ColumnViewBuilder<UserPortrait> {
    override fun build(
        context: Context,
        content: UserPortrait,
        lp: LinearLayout.LayoutParams,
        actionListener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?
    ): View = UserPortraitView(context).apply { setup(content, lp) }
}

package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.screen.model.RatingInputPart
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.screen.ui.view.RatingInputView

/**
 * Holder of a rating input; the view draws it and reports picks through this holder's listeners.
 */
class ScreenRatingInputViewHolder private constructor(
    private val view: RatingInputView
) : RecyclerView.ViewHolder(view), ScreenActionViewHolder, ScreenInputEvent {

    override var actionListener: ScreenActionViewHolder.Listener? = null
    override var inputEventListener: ScreenInputEvent.Listener? = null

    fun setup(
        part: RatingInputPart,
        actionListener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?
    ) {
        this.actionListener = actionListener
        this.inputEventListener = inputEventListener
        view.setup(part, this, this)
    }

    companion object {
        fun create(parent: ViewGroup): ScreenRatingInputViewHolder =
            ScreenRatingInputViewHolder(RatingInputView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            })
    }
}

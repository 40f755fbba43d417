package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.kotlin.screen.model.ImageUploadInputPart
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent
import se.caldevio.android.kotlin.screen.ui.view.ImageUploadInputView

/**
 * Holder of a photo upload input; the view does the drawing, and reports taps and input requests
 * through this holder's listeners.
 */
class ScreenImageUploadInputViewHolder private constructor(
    private val view: ImageUploadInputView
) : RecyclerView.ViewHolder(view), ScreenActionViewHolder, ScreenInputEvent {

    override var actionListener: ScreenActionViewHolder.Listener? = null
    override var inputEventListener: ScreenInputEvent.Listener? = null

    fun setup(
        part: ImageUploadInputPart,
        actionListener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?
    ) {
        this.actionListener = actionListener
        this.inputEventListener = inputEventListener
        view.setup(part, this, this)
    }

    companion object {
        fun create(parent: ViewGroup): ScreenImageUploadInputViewHolder =
            ScreenImageUploadInputViewHolder(ImageUploadInputView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            })
    }
}

/*
 * Shows a FiveColumnPart as a RecyclerView row. create inflates the generated view binding. setup
 * first stores the action listener and the input listener on the holder, to meet the
 * ScreenActionViewHolder and ScreenInputEvent contracts. It then asks fiveColumnView to draw the
 * part with those listeners. Because the listeners are assigned before drawing, a reused holder
 * draws with the current bind's listeners and not those of the item it showed before.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import se.caldevio.android.databinding.ViewHolderScreenFiveColumnBinding
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.fivecolumn.FiveColumnPart
import se.caldevio.android.kotlin.screen.model.input.ScreenInputEvent

class ScreenFiveColumnViewHolder private constructor(
    val binding: ViewHolderScreenFiveColumnBinding
) : RecyclerView.ViewHolder(binding.root),
    ScreenActionViewHolder,
    ScreenInputEvent {

    override var actionListener: ScreenActionViewHolder.Listener? = null
    override var inputEventListener: ScreenInputEvent.Listener? = null

    fun setup(
        part: FiveColumnPart,
        actionListener: ScreenActionViewHolder.Listener?,
        inputEventListener: ScreenInputEvent.Listener?
    ) {
        this.actionListener = actionListener
        this.inputEventListener = inputEventListener
        // Passes the properties just assigned, which here equal the setup arguments.
        binding.fiveColumnView.draw(part, this.actionListener, this.inputEventListener)
    }

    companion object {
        fun create(parent: ViewGroup): ScreenFiveColumnViewHolder {
            // Not attached to the parent, because RecyclerView attaches the root view itself when
            // it lays out the row.
            val binding = ViewHolderScreenFiveColumnBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ScreenFiveColumnViewHolder(binding)
        }
    }
}

/*
 * Shows one ButtonPart as a RecyclerView row and turns taps on it into actions. create inflates
 * the row layout. setup stores the part's action and the listener, then hands the ScreenButton
 * this holder, which is also its click listener. onClick wraps the clicked view and the stored
 * action in an ActionEvent for the listener. Holders are reused, so every bind replaces both the
 * action and the listener.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import se.caldevio.android.R
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.ButtonPart
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.action.Action
import se.caldevio.android.kotlin.screen.ui.view.ScreenButton

class ScreenButtonViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView),
    ScreenActionViewHolder,
    View.OnClickListener {

    private val button: ScreenButton = itemView.findViewById(R.id.screen_button)
    /**
     * Stays null until setup runs; while it is null, onClick sends nothing.
     */
    private var action: Action? = null

    override var actionListener: ScreenActionViewHolder.Listener? = null

    fun setup(part: ButtonPart, actionListener: ScreenActionViewHolder.Listener?) {
        action = part.action
        this.actionListener = actionListener
        // Passes this holder, which implements View.OnClickListener, so the button can route its
        // clicks to onClick.
        button.setup(part, this)
    }

    override fun onClick(v: View?) {
        action?.let {
            actionListener?.onAction(ActionEvent(v, it))
        }
    }

    companion object {
        fun create(parent: ViewGroup): ScreenButtonViewHolder {
            // Inflating against the parent gives the row the RecyclerView's layout params, and
            // attachToRoot is false because RecyclerView adds item views itself.
            val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.view_holder_screen_button, parent, false)

            return ScreenButtonViewHolder(itemView)
        }
    }
}

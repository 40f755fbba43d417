/*
 * Wraps a ScreenAttributedButton in a list row. setup stores the part's action and listener and
 * hands the part to the button, with this holder as its click listener. onClick then turns a click
 * into an ActionEvent carrying the stored action.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import se.caldevio.android.R
import se.caldevio.android.kotlin.screen.model.Action
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.AttributedButtonPart
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.ui.view.ScreenAttributedButton

internal class ScreenAttributedButtonViewHolder private constructor(itemView: View) :
    RecyclerView.ViewHolder(itemView),
    ScreenActionViewHolder,
    View.OnClickListener {

    companion object {

        const val VIEW_TYPE = 26

        fun create(parent: ViewGroup): ScreenAttributedButtonViewHolder {
            val context = parent.context
            val layoutInflater = LayoutInflater.from(context)
            val view = layoutInflater.inflate(
                R.layout.view_holder_screen_attributed_button,
                parent,
                false
            )
            return ScreenAttributedButtonViewHolder(view)
        }

    }

    private val attrButton: ScreenAttributedButton =
        itemView.findViewById<View>(R.id.attributed_button) as ScreenAttributedButton

    override var actionListener: ScreenActionViewHolder.Listener? = null
    private var action: Action? = null

    fun setup(part: AttributedButtonPart, actionListener: ScreenActionViewHolder.Listener?) {
        this.actionListener = actionListener
        this.action = part.action
        // The holder is passed as the click listener, so clicks that the button routes to it end
        // in onClick below.
        attrButton.setup(part, this)
    }

    override fun onClick(v: View) {
        // Sends nothing when the part had no action or no listener was given.
        action?.let {
            actionListener?.onAction(ActionEvent(v, it.toScreenAction()))
        }
    }

}

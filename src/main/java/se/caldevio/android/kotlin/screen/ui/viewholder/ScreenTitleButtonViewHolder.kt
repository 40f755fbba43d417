/*
 * Shows a list row with attributed text next to an image button, and turns taps on the button into
 * screen actions. create inflates the layout, and the text, button and container views are found
 * once when the holder is built. Each setup call stores the part's action and the listener, and
 * makes this holder the button's click listener. It then loads the button image from the app's
 * drawables by name, sizes the button as a square, and sets the container's vertical margins.
 * onClick checks the stored action and, if there is one, hands it to the listener with the tapped
 * view.
 */
package se.caldevio.android.kotlin.screen.ui.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import se.caldevio.android.R
import se.caldevio.android.kotlin.dynamicbranding.setXMLAttributedText
import se.caldevio.android.kotlin.screen.model.Action
import se.caldevio.android.kotlin.screen.model.ActionEvent
import se.caldevio.android.kotlin.screen.model.ScreenActionViewHolder
import se.caldevio.android.kotlin.screen.model.TitleButtonPart
import se.caldevio.android.kotlin.util.DpUtil

class ScreenTitleButtonViewHolder private constructor(itemView: View) : RecyclerView.ViewHolder(itemView), ScreenActionViewHolder, View.OnClickListener {

    companion object {
        const val VIEW_TYPE: Int = 69

        fun create(parent: ViewGroup): ScreenTitleButtonViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.view_holder_screen_title_button, parent, false)
            return ScreenTitleButtonViewHolder(view)
        }
    }

    private val textView: TextView = itemView.findViewById(R.id.textView)
    private val button: ImageButton = itemView.findViewById(R.id.button)
    private val linearLayout: LinearLayout = itemView.findViewById(R.id.linearLayout)
    override var actionListener: ScreenActionViewHolder.Listener? = null
    private var action: Action? = null

    fun setup(part: TitleButtonPart, actionListener: ScreenActionViewHolder.Listener?) {
        action = part.action
        this.actionListener = actionListener
        // The click listener is set again on each setup call, which is harmless because a view
        // holds only one click listener.
        button.setOnClickListener(this)
        textView.setXMLAttributedText(part.attributedText)
        // The drawable is looked up by name in the app's own package, and getIdentifier returns 0
        // when no drawable has that name.
        val buttonImageResource = itemView.context.resources.getIdentifier(part.buttonImageName, "drawable", itemView.context.packageName)
        button.setImageResource(buttonImageResource)
        button.layoutParams.height = DpUtil.pxFromDp(itemView.context, part.buttonImageHeight)
        // The width copies the pixel height, so the button is always square, sized only from
        // buttonImageHeight.
        button.layoutParams.width = button.layoutParams.height
        (linearLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = DpUtil.pxFromDp(itemView.context, part.topMargin)
        (linearLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = DpUtil.pxFromDp(itemView.context, part.bottomMargin)
    }

    // region View.OnClickListener

    override fun onClick(v: View?) {
        // Taps are ignored until setup has stored an action.
        val actionValue = action ?: return
        actionListener?.onAction(ActionEvent(v, actionValue.toScreenAction()))
    }

    // endregion
}
